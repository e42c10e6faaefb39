/*
 * Wraps WidgetStorage.getOwner as a two-argument function bound to a receiver. Each call casts its
 * first argument to a Context and unboxes its second into an int widget id.
 */
package app.widget;

import android.content.Context;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.AdaptedFunctionReference;
import kotlin.jvm.internal.Intrinsics;

public final class PayloadJsonLoader extends AdaptedFunctionReference implements Function2 {
	public PayloadJsonLoader(Object receiver, Class owner, String name, String signature, int flags) {
		super(2, receiver, owner, name, signature, flags);
	}

	@Override
	public final Object invoke(Object p0, Object p1) {
		Context ctx = (Context) p0;
		int appWidgetId = ((Number) p1).intValue();
		Intrinsics.checkNotNullParameter(ctx, "p0");
		return WidgetStorage.getOwner((WidgetStorage) receiver, ctx, appWidgetId);
	}
}
