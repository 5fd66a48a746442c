/*
 * Which screen the login flow opens next: home or OTP entry.
 */
package app.signup

enum class LoginUiState { OPEN_HOME, OPEN_OTP }
