/*
 * Hosts the app's Compose UI: the activity applies a Material 3 theme built from
 * LivingRoomColorScheme and puts LivingRoomAndroidApp inside a full-screen surface coloured with
 * AppTheme.background.
 */
package cn.fenririx.livingroom.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = LivingRoomColorScheme) {
                // The surface fills the screen, so the clearFocusOnOutsideTap modifier attached to
                // it covers the whole window.
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .clearFocusOnOutsideTap(rememberClearInputFocusAction()),
                    color = AppTheme.background,
                ) {
                    LivingRoomAndroidApp()
                }
            }
        }
    }
}
