/*
 * A Compose text element that shows "Hello " and the name, using the caller's modifier.
 */
package com.weldero.zzb.zdtzzb

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}
