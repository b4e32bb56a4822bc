/*
 * Holds shared constants in a companion object, so callers read them as AppConstants.NAME without
 * needing an implementation. They cover user role names, keys and tokens, a splash length, and a
 * set of readable screen labels.
 */
package lorvabex.utils

interface AppConstants {
    companion object {
        /**
         * Role values are compared as text, so callers should use these constants rather than
         * retype the literals.
         */
        const val BROKER_USER = "broker"
        const val CLIENT_USER = "client"
        const val SUB_BROKER_BUSINESS_CODE = ""
        const val SECRET_DEBUG_KEY = "YOUR_SECRET_DEBUG_KEY"
        const val SPLASH_DISPLAY_LENGTH = 2000

        /**
         * Screen labels are exact text values. ADDITIONAL_PURCHASE and CHEQUE_UPLOAD keep a
         * trailing space as part of the value, so any match against them must include it.
         */
        const val SPLASH = "Splash"
        const val ON_BOARD_SCREEN_1 = "Onboarding Step 1"
        const val ON_BOARD_SCREEN_2 = "Onboarding Step 2"
        const val ON_BOARD_SCREEN_3 = "Onboarding Step 3"
        const val ON_BOARD_SCREEN_4 = "Onboarding Step 4"
        const val ON_BOARD_SCREEN_5 = "Onboarding Step 5"
        const val HOME_WITHOUT = "Home without login"
        const val HOME_WITH = "Home with login"
        const val INVEST_PROFILE = "Investment Profile"
        const val TOP_SCHEME = "Top Scheme"
        const val FACT_SHEET = "Factsheet"
        const val PORTFOLIO = "Portfolio"
        const val PORTFOLIO_DETAIL = "Portfolio Detail"
        const val PORTFOLIO_SCHEME_DETAIL = "Portfolio Scheme Detail"
        const val REDEEM = "Redeem Screen"
        const val NEW_PURCHASE = "New Purchase Screen"
        const val SIP = "SIP Screen"
        const val STP = "STP Screen"
        const val SWP = "SWP Screen"
        const val SWITCH = "SWITCH Screen"
        const val ADDITIONAL_PURCHASE = "Additional Purchase "
        const val SHARE_BOND = "Portfolio Share"
        const val MANDATE_FORM = "Mandate Form"
        const val LOGIN_SCREEN = "Login"
        const val FIXED_DEPOSIT = "Portfolio FD"
        const val NFO = "NFO"
        const val OTHER_ASSET = "Portfolio Other Asset"
        const val ADD_MANDATE = "Add Mandate"
        const val SUBMIT_DOC = "Submit Document"
        const val SIGN_UPLOAD = "Signature Upload"
        const val CHEQUE_UPLOAD = "Cheque Upload "

        // MixPanel
        const val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"

    }
}
