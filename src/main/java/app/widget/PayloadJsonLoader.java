package app.widget;

import android.content.Context;

public final class PayloadJsonLoader extends t7.a_2 implements s7.p_2 {
	public PayloadJsonLoader(Object receiver, Class owner, String name, String signature, int flags) {
		super(receiver, owner, name, signature, flags);
	}

	@Override
	public final Object f(Object p0, Object p1) {
		Context ctx = (Context) p0;
		int appWidgetId = ((Number) p1).intValue();
		t7.i_2.e(ctx, "p0");
		return WidgetStorage.getOwner((WidgetStorage) q, ctx, appWidgetId);
	}
}
