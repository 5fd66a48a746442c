/*
 * Lets test rows reach their screen; implementers supply role, start and click, and the other
 * three members default to them.
 */
package app.batch.tests

import co.classplus.app.data.model.base.TestBaseModel

/**
 * The screen behind the test rows. The rows ask canAttempt (whether to offer the attempt
 * button), report the button as onTestClicked and a tap on the row as onTestSelected.
 */
interface TestInteractionListener {
    fun isStudentRole(): Boolean

    fun onStartTest(model: TestBaseModel)

    fun onTestClick(test: TestBaseModel)

    /**
     * Only students are offered the attempt button unless this is overridden.
     */
    fun canAttempt(): Boolean = isStudentRole()

    fun onTestClicked(test: TestBaseModel) = onStartTest(test)

    fun onTestSelected(test: TestBaseModel) = onTestClick(test)
}
