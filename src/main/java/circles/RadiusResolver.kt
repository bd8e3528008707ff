/*
 * Maps a display metric and device type to a circle radius, with tablets getting larger values.
 * 560 matches the first range because when takes the first match, and values outside 140..600 get
 * 12.
 */
package circles

import util.DeviceType

class RadiusResolver {
    fun resolveRadius(displayMetric: Int, device: DeviceType): Int {
        return when (displayMetric) {
            in 140..560 ->
                when (device) {
                    DeviceType.TABLET -> 20
                    else -> 12
                }

            in 560..600 -> when (device) {
                DeviceType.TABLET -> 24
                else -> 16
            }

            else -> 12
        }
    }
}
