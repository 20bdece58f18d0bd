/*
 * A TextView that sets its typeface from the customFont XML attribute, mapping the given name
 * through a nested enum to a font file in assets.
 */
package medicine.medsonway.Utili;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CustomFontTextView extends TextView {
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
            // The name is upper-cased with Locale.US before valueOf, so "font_medium" resolves to
            // FONT_MEDIUM and an unknown name throws IllegalArgumentException.
            return valueOf(fontName.toUpperCase(Locale.US));
        }

        public Typeface asTypeface(Context context) {
            // Loads the font from the asset path held in fileName; the file must exist there.
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where the default typeface is kept.
        if (isInEditMode()) return;

        final String customFont = attrs.getAttributeValue(sScheme, sAttribute);
        // A view declared without customFont cannot be inflated, because this throws.
        if (customFont == null)
            throw new IllegalArgumentException("You must provide \"customFont\" for your text view");

        setTypeface(CustomFont.fromString(customFont).asTypeface(context));
    }
}
