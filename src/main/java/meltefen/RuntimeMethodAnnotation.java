/*
 * Marker annotation for methods. It is kept at runtime so reflection can find it, and @Documented
 * lists it in generated Javadoc.
 */
package meltefen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RuntimeMethodAnnotation {

}
