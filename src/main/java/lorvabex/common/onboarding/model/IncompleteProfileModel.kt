/*
 * Holds one onboarding step's status image, step image, name and completion flag.
 */
package lorvabex.common.onboarding.model

data class IncompleteProfileModel(
    val statusImage: Int,
    val stepImage: Int,
    val stepName: String,
    val isCompleted: Boolean
)
