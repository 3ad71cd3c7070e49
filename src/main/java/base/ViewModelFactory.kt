/*
 * Builds view models by reflection. The first public constructor is called with a session value
 * for each parameter type. Then each null field of the class and its superclasses whose type has a
 * session value is filled in. Types without a mapping get null.
 */
package base

import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvolia.templateapp.core.languages.LanguagesFeedRepo
import com.renvolia.templateapp.core.languages.Languages
import com.renvolia.templateapp.core.styles.Styles
import playback.PlaybackManager
import player.Player
import session.AppSession
import theme.AccentColor
import theme.HeroIconColor
import theme.PrimaryColor
import util.parseColor

/**
 * Creates every view model: constructor parameters and unset properties of the session's types
 * (style, strings, ...) are filled from the session.
 */
object ViewModelFactory : ViewModelProvider.Factory {

    /**
     * Each call builds a fresh colour wrapper, so two fields get equal but separate objects.
     */
    private fun sessionValue(type: Class<*>): Any? = when (type) {
        Styles.Style::class.java -> AppSession.currentStyle
        Languages.Language.Strings::class.java -> LanguagesFeedRepo.strings
        Player::class.java -> PlaybackManager
        HeroIconColor::class.java -> HeroIconColor(AccentColor().resolve())
        PrimaryColor::class.java -> PrimaryColor(AppSession.primaryColorHex?.let { parseColor(it) } ?: Color.BLACK)
        else -> null
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.constructors.first()
        val viewModel = modelClass.cast(constructor.newInstance(*constructor.parameterTypes.map { sessionValue(it) }.toTypedArray()))
        var type: Class<*>? = modelClass
        while (type != null) {
            type.declaredFields.forEach { field ->
                val value = sessionValue(field.type) ?: return@forEach
                field.isAccessible = true
                // Only null fields are filled, so values the constructor or initialisers set are
                // kept.
                if (field.get(viewModel) == null) field.set(viewModel, value)
            }
            // Moves to the superclass so fields declared in base classes are filled as well.
            type = type.superclass
        }
        return viewModel
    }
}
