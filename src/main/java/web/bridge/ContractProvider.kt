/*
 * Exposes a single accessor returning an InspectionContract.
 */
package web.bridge

internal interface ContractProvider {
    fun getContract(): InspectionContract
}
