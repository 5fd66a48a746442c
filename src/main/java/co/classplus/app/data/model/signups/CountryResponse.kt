package co.classplus.app.data.model.signups

/**
 * A country of the dialling-code picker (countryISO holds the code's digits), or a letter header.
 */
class CountryResponse(
    var countryname: String? = null,
    var countryISO: String? = null,
    var countryFlag: String? = null,
    var isHeader: Boolean = false,
)
