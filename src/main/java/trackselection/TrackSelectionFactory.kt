package trackselection

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection

/** The live player's track selection: adaptive bitrate. */
class TrackSelectionFactory : ExoTrackSelection.Factory by AdaptiveTrackSelection.Factory()
