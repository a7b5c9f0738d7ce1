/*
 * Declares the single way to obtain a KeyValueStore data source.
 */
package app.data.provider

import app.storage.KeyValueStore

interface DataSourceProvider {
    fun getDataSource(): KeyValueStore
}
