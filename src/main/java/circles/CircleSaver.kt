/*
 * Hands the given CircleLayout unchanged to the data source's publish.
 */
package circles

import datasource.CircleDataSource
import model.CircleLayout

class CircleSaver(
    private val dataSource: CircleDataSource
) {
    fun saveCircles(circles: CircleLayout) {
        dataSource.publish(circles)
    }
}
