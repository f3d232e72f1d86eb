// Stand-in for the social SDK's @Inject (the SDK is not served by any registry): marks what
// im.getsocial.sdk.internal.core.injection.Injector fills.
package im.getsocial.sdk.internal.util.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
}
