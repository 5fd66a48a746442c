/*
 * Defines the two row kinds of the test list as a sealed hierarchy, so the adapter's type check
 * covers every row.
 */
package app.batch.tests

import co.classplus.app.data.model.base.TestBaseModel

/** A row of a batch's test list: a status heading or a test. */
sealed class ListItemUiModel

/** The list's rows as the tests tab holds them. */
typealias TestListUiModel = ListItemUiModel

/** The heading of a status group; dateTypeIndex is a TestBaseModel.TestDateType ordinal. */
class TestStatusUiModel(val dateTypeIndex: Int) : ListItemUiModel()

class TestUiModel(val test: TestBaseModel) : ListItemUiModel()
