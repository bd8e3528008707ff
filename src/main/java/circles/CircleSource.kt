/*
 * Reads the current CircleLayout from the data source on every call.
 */
package circles

import datasource.CircleDataSource
import model.CircleLayout

class CircleSource(
    private val dataSourceCircles: CircleDataSource
) {

    fun getCircles(): CircleLayout {
        return dataSourceCircles.getLayout()
    }
}
