/*
 * Holds a display's width and height as a value compared by its fields.
 */
package display

data class DisplaySize(val width: Int, val height: Int)
