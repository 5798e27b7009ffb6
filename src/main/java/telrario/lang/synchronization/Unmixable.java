package telrario.lang.synchronization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a special annotation for use with TELRARIO, to indicate that the method(s) to which 
 * it applies are not to be mixed with constructors obtained using the Mixin operation
 * of JavaMixer
 */
@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD, ElementType.TYPE})
public @interface Unmixable
{
    
}
