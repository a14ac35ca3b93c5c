// Replacement of the mazz.i18n library (not served by any registry here): names the bundle that
// the @I18NMessage texts of a class belong to. I18NBundleProcessor writes that bundle at build time.
package mazz.i18n.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface I18NResourceBundle {
    String baseName();
}
