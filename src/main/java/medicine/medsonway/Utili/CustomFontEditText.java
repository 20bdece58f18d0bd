/*
 * An EditText whose typeface is set at inflation from the customFont XML attribute, looked up in a
 * nested enum that maps names to font files in assets.
 */
package medicine.medsonway.Utili;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

public class CustomFontEditText extends EditText {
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
            // Matching ignores case because the name is upper-cased with Locale.US first, e.g.
            // "font_light" gives FONT_LIGHT; an unknown name throws IllegalArgumentException from
            // valueOf.
            return valueOf(fontName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returns early while the layout editor renders, leaving the default typeface.
        if (isInEditMode()) return;

        // The raw attribute text is used, so a missing value throws and stops inflation of the
        // layout.
        final String customFont = attrs.getAttributeValue(sScheme, sAttribute);
        if (customFont == null)
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");

        setTypeface(CustomFont.fromString(customFont).asTypeface(context));
    }
}
