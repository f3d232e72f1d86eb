/*
 * A value provider that supplies the SDK name, which it reads from an SdkService injected when the
 * object is constructed.
 */
package im.getsocial.sdk.internal.language.resolver;

import im.getsocial.sdk.internal.core.SdkService;
import im.getsocial.sdk.internal.core.injection.Inject;
import im.getsocial.sdk.internal.core.injection.Injector;
import im.getsocial.sdk.internal.function.ValueProvider;

public final class CoreLanguageProvider extends ValueProvider {
	@Inject
	SdkService sdkService;

	@Override
	public final Object provide() {
		return getSdkName();
	}

	public CoreLanguageProvider() {
		// Injection runs in the constructor, so sdkService is set before provide or getSdkName can
		// use it.
		Injector.inject(this);
	}

	public final String getSdkName() {
		return sdkService.getSdkName();
	}
}
