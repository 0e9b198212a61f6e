/*
 * Lets a GoogleMap be built and drawn on in a JVM test by answering its renderer calls with
 * dynamic proxies. The constructor registers two proxies with the bitmap-descriptor and
 * camera-update factories. Their methods that return an IObjectWrapper hand back their own
 * arguments wrapped as a list; all other methods return a default. The map's delegate is this
 * handler: marker and polyline options passed to it are kept in the two lists, and calling remove
 * on the handle returned for one drops it again. Other calls return a default, or a further proxy
 * when the return type is an interface.
 */
package com.mirelio.alorferi;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The maps renderer's part, handed in by a test as the device's Google Play services would hand it
 * (they are absent under Robolectric): the factories MapsInitializer sets up and a GoogleMap that
 * keeps the markers and lines drawn on it and forgets those removed.
 */
final class HandedMap implements InvocationHandler {
    /**
     * Options in the order they were added; each list shrinks only through remove on the handle
     * returned for that entry.
     */
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolylineOptions> lines = new ArrayList<>();
    /**
     * Built in a field initializer, so the map's delegate exists before the constructor body
     * registers the two factories.
     */
    final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));

    HandedMap() {
        // A method called with no arguments gets a null array, which becomes an empty list, so a
        // wrapped value is always a list.
        InvocationHandler wrapArgs = (p, m, a) -> m.getReturnType() == IObjectWrapper.class
                ? ObjectWrapper.wrap(a == null ? List.of() : Arrays.asList(a)) : none(m);
        BitmapDescriptorFactory.zza(proxy(zze.class, wrapArgs));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, wrapArgs));
    }

    /**
     * Returns the first kept marker whose title equals the given one, or null; the given title
     * must not be null, since equals is called on it.
     */
    MarkerOptions marker(String title) {
        return markers.stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "addMarker":
                if (a[0] == null) throw new NullPointerException("no marker options");
                markers.add((MarkerOptions) a[0]);
                // The handle captures these exact options, so its remove drops them from the list;
                // any other call on the handle returns a default.
                return proxy(zzt.class, (p, mm, aa) -> removes(mm, markers, a[0]));
            case "addPolyline":
                lines.add((PolylineOptions) a[0]);
                return proxy(zzz.class, (p, mm, aa) -> removes(mm, lines, a[0]));
            case "getCameraPosition":
                // A fixed camera at latitude and longitude 0 with zoom 15 and no tilt or bearing,
                // so code that reads the position before moving the camera gets a value instead of
                // null.
                return new CameraPosition(new LatLng(0, 0), 15, 0, 0);
            default:
                // An interface result gets its own proxy whose methods all return defaults, so
                // calls chained on it do not throw.
                return m.getReturnType().isInterface() ? proxy(m.getReturnType(), (p, mm, aa) -> none(mm)) : none(m);
        }
    }

    private static Object removes(Method m, List<?> drawn, Object options) {
        if (m.getName().equals("remove")) drawn.remove(options);
        return none(m);
    }

    /**
     * Zero or false for the five primitive types checked here; null for everything else, which is
     * what a proxy must return for a void method.
     */
    private static Object none(Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(HandedMap.class.getClassLoader(), new Class<?>[]{type}, h);
    }
}
