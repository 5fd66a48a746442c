/*
 * Checks the lookup helpers on Constants' nested enums: CardType by numeric code, by enum name and
 * by type string, and the PaymentMode and ByParty lookups, which need the Robolectric application
 * because their names are read from its strings.
 */
package app.constants

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConstantsTest {

    @Test
    fun cardTypeLookups() {
        assertEquals(Constants.CardType.WEB_VIEW, Constants.CardType.getInstance(27))
        // An unknown code falls back to NONE rather than null.
        assertEquals(Constants.CardType.NONE, Constants.CardType.getInstance(999))
        assertEquals(Constants.CardType.LIVE, Constants.CardType.getInstance("LIVE_SESSION"))
        // by name, not by type string; and case-sensitive
        assertEquals(Constants.CardType.NONE, Constants.CardType.getInstance("LIVE"))
        assertEquals(Constants.CardType.NONE, Constants.CardType.getInstance("MYSCHEDULE_CARD"))
        // valueOfType turns a type string into its code; an unknown string and null both give -1
        // instead of throwing.
        assertEquals(54, Constants.CardType.valueOfType("MYSCHEDULE_CARD"))
        assertEquals(-1, Constants.CardType.valueOfType("unknown"))
        assertEquals(-1, Constants.CardType.valueOfType(null))
    }

    @Test
    fun localizedEnumsReadTheApplicationsStrings() {
        // their names come from the Application's context at first use
        assertEquals(Constants.PaymentMode.CASH, Constants.PaymentMode.valueOfName("CASH"))
        assertEquals("cash", Constants.PaymentMode.CASH.value)
        // Unlike CardType, PaymentMode.valueOfName gives null for a name it doesn't know, and it
        // matches the enum name, not the lower-case value.
        assertNull(Constants.PaymentMode.valueOfName("cash register"))
        assertEquals(Constants.ByParty.BY_STUDENT, Constants.ByParty.findStatusByValue(1))
        assertEquals(Constants.ByParty.BY_TUTOR, Constants.ByParty.findStatusByValue(0))
    }
}
