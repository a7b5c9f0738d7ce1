package app.calrovel

/**
 * The languages the customer-service screens can show, as the SDK's language and country codes.
 */
enum class LanguageSetting(val languageCode: String, val countryCode: String) {
    CHINESE("zh", "CN"),
    ENGLISH("en", "US"),
    ESPANIA("es", "ES"),
    PORTUGEE("pt", "BR"),
    RUSSIAN("ru", "RU"),
}
