/*
 * Lays out circle centers one diameter apart across the display size and publishes them as a
 * CircleLayout to a CircleDataSource. generate reads the display size and derives x and y
 * coordinate lists. It then builds either full rows of points or, for SIMPLE_MODE, an outer frame
 * plus four-point rings around the middle and a single center point. After publishing, generate
 * returns whatever CircleSource reports, so the publish must happen before that read.
 */
package circles

import datasource.CircleDataSource
import model.Circle
import model.CircleLayout
import model.GridBounds
import model.Point2
import screen.DisplaySizeProvider
import util.DimensionUtils
import util.GeometryUtils
import util.LayoutMode

class CircleLayoutGenerator(
    private val getDisplayPhysicalSize: DisplaySizeProvider,
    private val dataSourceCircles: CircleDataSource,
    private val getCircles: CircleSource,
    private val radius: Int
) {
    private fun buildGridBounds(width: Int, height: Int): GridBounds {
        val diameter = radius * 2
        // Centers start one radius in from the edge and advance by a diameter while a whole circle
        // still fits: radius 12 and width 100 give 12, 36, 60, 84. A width under one diameter
        // yields an empty list, and a radius of zero or less makes step throw.
        val xs = (radius..width - radius step diameter).toList()
        val ys = (radius..height - radius step diameter).toList()
        return GridBounds(xs, ys, radius)
    }

    private fun buildSimpleBounds(width: Int, height: Int): GridBounds {
        return buildGridBounds(width, height)
    }

    /**
     * Each y becomes one Circle holding that row's points, tagged with the row's y.
     */
    private fun publishGridCircles(xs: List<Int>, ys: List<Int>, radius: Int) {
        val circles = ArrayList<Circle>()
        for (y in ys) {
            val row = ArrayList<Point2>()
            for (x in xs) {
                row.add(Point2(x.toFloat(), y.toFloat()))
            }
            circles.add(Circle(row, y.toFloat()))
        }
        val circleLayout = CircleLayout(circles, radius.toFloat())
        dataSourceCircles.publish(circleLayout)
    }

    private fun publishHexCircles(xs: List<Int>, ys: List<Int>, radius: Int) {
        val circles = ArrayList<Circle>()
        // The top and bottom rows come first; first() and last() throw on empty lists, so both
        // coordinate lists must be non-empty.
        circles.add(Circle(xs.map { Point2(it.toFloat(), ys.first().toFloat()) }, ys.first().toFloat()))
        circles.add(Circle(xs.map { Point2(it.toFloat(), ys.last().toFloat()) }, ys.last().toFloat()))
        // left and right columns, without the corner points already added above
        circles.add(
            Circle(
                ys.drop(1).dropLast(1).map { Point2(xs.first().toFloat(), it.toFloat()) },
                ys[ys.size / 2].toFloat()
            )
        )
        // The right column is tagged with the middle row's y, like the left one.
        circles.add(
            Circle(
                ys.drop(1).dropLast(1).map { Point2(xs.last().toFloat(), it.toFloat()) },
                ys[ys.size / 2].toFloat()
            )
        )
        val centerPoint = Point2(
            (xs.last() + xs.first()) / 2F,
            (ys.last() + ys.first()) / 2F
        )
        val radiusF = radius.toFloat()
        // The distance value between the center and (radius, radius), divided by radius, sizes how
        // many rings fit.
        val largestHollowCircleRadius = GeometryUtils.distance(
            centerPoint.x,
            centerPoint.y,
            radiusF,
            radiusF
        ) / radius
        // Half that count, truncated. Below 2 the range 1..0 is empty, so no rings are added and
        // the float division by zero in the steps goes unused.
        val circleRange = 1..(largestHollowCircleRadius.toInt() / 2)
        val maxX = centerPoint.x - radiusF
        val maxY = centerPoint.y - radiusF
        // Steps are scaled so the last ring lands one radius from the edge: center x 48, radius 12
        // and last 2 give maxX 36 and stepX 12. The ring offsets are then 18 and 36, putting x at
        // 12 and 84.
        val stepX = maxX / (circleRange.last * 1.5F)
        val stepY = maxY / (circleRange.last * 1.5F)
        // rings of four points spreading out from the center
        for (value in circleRange) {
            val stepRadiusX = stepX * value * 1.5F
            val stepRadiusY = stepY * value * 1.5F
            circles.add(
                Circle(
                    listOf(
                        Point2(centerPoint.x - stepRadiusX, centerPoint.y - stepRadiusY),
                        Point2(centerPoint.x + stepRadiusX, centerPoint.y - stepRadiusY),
                        Point2(centerPoint.x - stepRadiusX, centerPoint.y + stepRadiusY),
                        Point2(centerPoint.x + stepRadiusX, centerPoint.y + stepRadiusY)
                    ),
                    centerPoint.y
                )
            )
        }
        // The final Circle is the lone center point.
        circles.add(
            Circle(
                listOf(
                    Point2(
                        (xs.last() + xs.first()) / 2F,
                        (ys.last() + ys.first()) / 2F
                    )
                ),
                (ys.last() + ys.first()) / 2F
            )
        )
        val circleLayout = CircleLayout(circles, radius.toFloat())
        dataSourceCircles.publish(circleLayout)
    }

    fun generate(mode: LayoutMode): CircleLayout {
        val display = getDisplayPhysicalSize.getDisplaySize()
        val width = display.getWidth()
        val height = display.getHeight()
        // buildSimpleBounds delegates to buildGridBounds, so both modes get the same bounds; only
        // the publishing step differs.
        val bounds = if (mode == LayoutMode.SIMPLE_MODE) buildSimpleBounds(
            width,
            height
        ) else buildGridBounds(width, height)
        if (mode == LayoutMode.SIMPLE_MODE) {
            publishHexCircles(bounds.xs, bounds.ys, bounds.radius)
        } else {
            publishGridCircles(bounds.xs, bounds.ys, bounds.radius)
        }
        // The result is read back through CircleSource, not taken from the layout built here.
        return getCircles.getCircles()
    }

    companion object {
        private val largeGap = DimensionUtils.dpToPx(4)
        private val smallGap = DimensionUtils.dpToPx(2)
    }
}
