/*
 * Reports true only when the data source's count is exactly zero.
 */
package circles

import datasource.CircleDataSource

class EmptyCircleCheck(
    private val dataSourceCircles: CircleDataSource
) {
    fun isEmpty(): Boolean {
        val circleCount = dataSourceCircles.count()
        return circleCount == 0
    }
}
