/*
 * Shared building blocks that give the screens one look: text, buttons, cards, chips, fields and a
 * dialog frame all take their colors from AppTheme. Cards get background, border and padding from
 * one private modifier, so MetricCard and CardColumn look alike, and LivingRoomDialog wraps any
 * column content with a title above and a close button below, inside a scrolling surface.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun SectionTitle(text: String) {
    Text(text, color = AppTheme.secondary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * The title line of a card: a lounge's name.
 */
@Composable
fun CardTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, color = AppTheme.secondary, fontWeight = FontWeight.SemiBold, modifier = modifier)
}

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // Only the enabled colors are set here; the disabled look comes from the Material3 defaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = AppTheme.primary, contentColor = AppTheme.onPrimary),
    ) {
        Text(text)
    }
}

@Composable
fun SecondaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Text(text, color = AppTheme.primary)
    }
}

@Composable
fun MetricCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The value sits above its label, in larger bold type.
    Column(modifier.card()) {
        Text(value, color = AppTheme.secondary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(label, color = AppTheme.muted)
    }
}

/**
 * One seat a place: filled seats are taken, outlined ones are free.
 */
@Composable
fun RoomStage(occupied: Int, total: Int) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(AppTheme.surfaceInset, RoundedCornerShape(16.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Seat indexes below occupied are filled. Example: occupied 2 and total 4 give two filled
        // and two outlined circles; occupied above total fills them all, and a total of zero or
        // less draws none, though the count text still shows.
        repeat(total) { seat ->
            val seatModifier = Modifier.size(18.dp)
            if (seat < occupied) {
                Box(seatModifier.background(AppTheme.primary, CircleShape))
            } else {
                Box(seatModifier.border(1.dp, AppTheme.muted, CircleShape))
            }
        }
        Text("$occupied/$total", color = AppTheme.muted)
    }
}

@Composable
fun TagChip(text: String, color: Color = AppTheme.accent) {
    // RoundedCornerShape(50) means 50 percent corners, giving a pill; padding comes last in the
    // chain, so the text sits inside the border.
    Text(
        text,
        color = color,
        fontSize = 13.sp,
        modifier = Modifier
            .background(AppTheme.tagBackground, RoundedCornerShape(50))
            .border(1.dp, AppTheme.cardBorder, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

@Composable
fun InputField(label: String, value: String, onValueChange: (String) -> Unit, singleLine: Boolean = true, secret: Boolean = false) {
    // When secret is true the shown text is masked by PasswordVisualTransformation; the value
    // passed to onValueChange is the unmasked input.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The card's rounded background, border and inner padding. */
private fun Modifier.card(): Modifier = this
    .background(AppTheme.cardBackground, RoundedCornerShape(16.dp))
    .border(1.dp, AppTheme.cardBorder, RoundedCornerShape(16.dp))
    .padding(14.dp)

@Composable
fun CardColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first, so a clickable passed in covers the whole card including
    // its padding.
    Column(
        modifier.fillMaxWidth().card(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

/**
 * A full-width dialog whose content scrolls, closed by its close button or a tap outside.
 */
@Composable
fun LivingRoomDialog(title: String, closeText: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Turning off the platform default width lets the surface span the screen, less 16 dp of
    // padding on each side.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(20.dp),
            color = AppTheme.backgroundElevated,
        ) {
            // Scroll comes before padding, so the inner padding scrolls along with the content.
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                SectionTitle(title)
                content()
                // The close button follows the content, so on a long dialog it is reached by
                // scrolling down.
                TextButton(onClick = onDismiss) { Text(closeText, color = AppTheme.muted) }
            }
        }
    }
}
