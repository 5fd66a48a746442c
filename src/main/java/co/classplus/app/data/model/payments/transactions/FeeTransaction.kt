/*
 * Holds one fee instalment and parcels it as one Gson JSON string. The selection flag is
 * transient, so Gson leaves it out and a parcelled row comes back unselected. Equality and hash
 * use only id.
 */
package co.classplus.app.data.model.payments.transactions

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * One instalment of a student's fee record: paid (with its receipt) or outstanding (with its due
 * date). Amounts are before tax; taxType is a Constants.TaxMode value and taxValue its percentage.
 * Dates are server timestamps (yyyy-MM-dd'T'HH:mm:ss.SSS'Z').
 */
class FeeTransaction() : Parcelable {
    var id: Int = 0
    var userFeeId: Int = 0
    var transactionName: String? = null
    var instalmentNumber: Int = 0
    var student: Student? = null
    var amount: Double = 0.0
    var discountedAmount: Double = 0.0
    var taxType: Int = 0
    var taxValue: Double = 0.0
    var dueDate: String? = null
    var receiptDate: String? = null
    var paymentMode: String? = null
    var remarks: String? = null
    var receiptUrl: String? = null

    /**
     * A Kotlin "is" property's Java getter would be isPaid(); this renames it to getIsPaid(),
     * while the setter stays setPaid.
     */
    @get:JvmName("getIsPaid")
    var isPaid: Int = 0

    @get:JvmName("getIsActive")
    var isActive: Int = 0
    var ezEMIActive: Int = 0

    @Transient
    private var selected: Boolean = false

    /**
     * A plain function rather than a property, so Java and Kotlin both call isSelected() and
     * setIsSelected.
     */
    fun isSelected(): Boolean = selected

    fun setIsSelected(selected: Boolean) {
        this.selected = selected
    }

    class Student {
        var id: Int = 0
        var name: String? = null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    /** Rows compare by instalment id, so a selection survives a reload of the same rows. */
    override fun equals(other: Any?) = other is FeeTransaction && other.id == id

    /**
     * Matches equals, which reads only id: two rows with id 12 from different loads are equal and
     * hash alike, so a set keeps just one.
     */
    override fun hashCode() = id

    companion object CREATOR : Parcelable.Creator<FeeTransaction> {
        override fun createFromParcel(parcel: Parcel): FeeTransaction = Gson().fromJson(parcel.readString(), FeeTransaction::class.java)
        override fun newArray(size: Int) = arrayOfNulls<FeeTransaction>(size)
    }
}
