// Replacement of the mazz.i18n library (not served by any registry here): the text of a message
// whose key is the value of the annotated String constant.
package mazz.i18n.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface I18NMessage {
    String value();
}
