/*
 * Emits the info chips for a lounge detail: distance, occupancy, start time and public tags, in
 * that order.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.Composable

import cn.fenririx.livingroom.android.data.Lounge

@Composable
fun LoungeDetailTagsContent(lounge: Lounge) {
    // The bucket label wins when present; otherwise raw metres show, e.g. 350 gives "350m", and a
    // missing distance gives "0m".
    TagChip(lounge.distanceBucket ?: "${lounge.approximateDistanceMeters ?: 0}m")
    TagChip("${lounge.currentGuests}/${lounge.maxGuests}", AppTheme.primaryMuted)
    // The start-time chip is skipped when the value is null or blank.
    lounge.startsAt?.takeIf { it.isNotBlank() }?.let { TagChip(it, AppTheme.warning) }
    lounge.publicTags.forEach { TagChip(it, AppTheme.muted) }
}
