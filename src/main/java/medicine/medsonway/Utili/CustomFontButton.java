/*
 * A Button that takes its typeface from the required customFont XML attribute, whose name is
 * matched to a nested enum of font files under assets.
 */
package medicine.medsonway.Utili;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Locale;

public class CustomFontButton extends Button {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customFont";

    enum CustomFont {
        FONT_LOGO("fonts/Montserrat-Bold.ttf"),

        FONT_LIGHT("fonts/SFUIText-Light.ttf"),
        FONT_REGULAR("fonts/SFUIText-Regular.ttf"),
        FONT_MEDIUM("fonts/SFUIText-Medium.ttf"),
        FONT_SEMIBOLD("fonts/SFUIText-Semibold.ttf"),
        FONT_BOLD("fonts/SFUIText-Bold.ttf"),
        FONT_DISPLAY_MEDIUM("fonts/SFUIDisplay-Medium.ttf"),
        ;
        private final String fileName;

        CustomFont(String fileName) {
            this.fileName = fileName;
        }

        static CustomFont fromString(String fontName) {
            // Upper-cases with Locale.US, so "font_bold" becomes FONT_BOLD; a name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            return valueOf(fontName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the font is not loaded and the default typeface stays.
        if (isInEditMode()) return;

        // Read as written in the layout, so it must be a literal name such as "font_regular";
        // without it construction fails.
        final String customFont = attrs.getAttributeValue(sScheme, sAttribute);
        if (customFont == null)
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");

        setTypeface(CustomFont.fromString(customFont).asTypeface(context));
    }
}
