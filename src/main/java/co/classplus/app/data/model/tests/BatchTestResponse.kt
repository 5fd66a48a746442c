/*
 * The answer type of both createBatchTest and updateBatchTest.
 */
package co.classplus.app.data.model.tests

import co.classplus.app.data.model.base.TestBaseModel

/** A test as stored after creating or editing it: {"data": test}. */
class BatchTestResponse {
    var data: TestBaseModel? = null
}
