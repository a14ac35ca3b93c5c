// Replacement of the mazz.i18n library (not served by any registry here): an annotation processor
// that writes <baseName>.properties into the class output from the @I18NMessage texts of every
// class annotated @I18NResourceBundle(baseName); the key is the annotated constant's value.
package mazz.i18n.annotation;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.tools.Diagnostic;
import javax.tools.StandardLocation;

/**
 * Collects the message texts of all annotation rounds into one sorted map per base name, and
 * writes each bundle once, in the final round. Several classes that share a base name therefore
 * make one file, and a repeated key keeps the text put last. It returns false, which leaves the
 * annotations unclaimed for other processors.
 */
@SupportedAnnotationTypes({"mazz.i18n.annotation.I18NResourceBundle", "mazz.i18n.annotation.I18NMessage"})
public class I18NBundleProcessor extends AbstractProcessor {

    private final Map<String, Map<String, String>> bundles = new TreeMap<>();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        for (Element type : round.getElementsAnnotatedWith(I18NResourceBundle.class)) {
            Map<String, String> bundle = bundles.computeIfAbsent(
                    type.getAnnotation(I18NResourceBundle.class).baseName(), k -> new TreeMap<>());
            for (Element member : type.getEnclosedElements()) {
                I18NMessage message = member.getAnnotation(I18NMessage.class);
                if (message != null && member.getKind() == ElementKind.FIELD
                        && ((VariableElement) member).getConstantValue() != null) {
                    bundle.put(((VariableElement) member).getConstantValue().toString(), message.value());
                }
            }
        }
        if (round.processingOver()) {
            for (Map.Entry<String, Map<String, String>> bundle : bundles.entrySet()) {
                write(bundle.getKey(), bundle.getValue());
            }
        }
        return false;
    }

    private void write(String baseName, Map<String, String> messages) {
        try (Writer out = new java.io.OutputStreamWriter(processingEnv.getFiler()
                .createResource(StandardLocation.CLASS_OUTPUT, "", baseName + ".properties")
                .openOutputStream(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> message : messages.entrySet()) {
                // The text is written as it stands, so that its \n escapes are read as line breaks.
                String text = message.getValue().replace("\r", "\\r").replace("\n", "\\n");
                out.write(message.getKey() + "=" + (text.startsWith(" ") ? "\\" : "") + text + "\n");
            }
        } catch (IOException ex) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Cannot write " + baseName + ": " + ex);
        }
    }
}
