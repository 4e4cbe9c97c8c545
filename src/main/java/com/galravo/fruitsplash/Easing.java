/*
 * Maps elapsed time t within a duration d to an eased float value. The four-argument curves take a
 * start value b and a change c, while the two-argument ones build fixed start and end values into
 * their formulas. The lookup from EasingType to method starts as null and is created only by
 * cacheEasingMethods, which finds the public four-argument methods by name through reflection.
 * pingPong and easeOutInQuad reuse easeOutQuad, mirroring the time so the curve runs forward and
 * then back.
 */
package com.galravo.fruitsplash;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Easing {
        
        /**
         * Names the curves that the reflection cache can key on; only those with a matching
         * four-argument method end up in the map.
         */
        public static enum EasingType {
                EaseInQuad,
                EaseOutQuad,
                EaseInOutQuad,
                EaseInCubic,
                EaseOutCubic,
                EaseInOutCubic,
                EaseInQuart,
                EaseOutQuart,
                EaseInOutQuart,
                EaseOutBack,
                Linear
        }
        
        /**
         * Keys are curve types; values are public static methods taking (double, float, float,
         * double).
         */
        private static HashMap<EasingType, Method> easingMethods = null;
        
        /**
         * Fills the type-to-method lookup by reflection; EaseInOutQuad gets no entry, and the types
         * without a four-argument method (EaseInCubic, EaseOutCubic, EaseInOutCubic, EaseInQuart,
         * EaseOutQuart, EaseInOutQuart) are left out without stopping the others.
         */
        public static void cacheEasingMethods() {
                // A fresh map on each call, so calling again rebuilds the cache instead of adding
                // to it.
                easingMethods = new HashMap<Easing.EasingType, Method>();
                
                cacheEasingMethod(EasingType.EaseInQuad,     "easeInQuad");
                cacheEasingMethod(EasingType.EaseOutQuad,    "easeOutQuad");
                cacheEasingMethod(EasingType.EaseInCubic,    "easeInCubic");
                cacheEasingMethod(EasingType.EaseOutCubic,   "easeOutCubic");
                cacheEasingMethod(EasingType.EaseInOutCubic, "easeInOutCubic");
                cacheEasingMethod(EasingType.EaseInQuart,    "easeInQuart");
                cacheEasingMethod(EasingType.EaseOutQuart,   "easeOutQuart");
                cacheEasingMethod(EasingType.EaseInOutQuart, "easeInOutQuart");
                cacheEasingMethod(EasingType.EaseOutBack,    "easeOutBack");
                cacheEasingMethod(EasingType.Linear,         "easeLinear");
        }
        
        private static void cacheEasingMethod(EasingType type, String name) {
                try {
                        // getMethod matches the exact parameter list, so a same-named method with
                        // another signature, such as easeOutCubic(double, double), throws
                        // NoSuchMethodException.
                        easingMethods.put(type, Easing.class.getMethod(name, double.class, float.class, float.class, double.class));
                }
                catch (NoSuchMethodException e) {
                        // No four-argument method of this name: the type gets no entry.
                }
        }
        
        public static float easeLinear(double t, float b, float c, double d) {
                // Straight line: t = d/2, b = 0, c = 1 gives 0.5; the math runs in double, so d =
                // 0 yields an infinite or NaN result rather than an exception.
                return (float)( c * t / d + b );
        }
        
        public static float easeInQuad(double t, float b, float c, double d) {
            // Turns t into a fraction of d; the formula expects 0 to 1.
            t /= d;
            return (float)( c*t*t + b );
        }

        public static float easeOutQuad(double t, float b, float c, double d) {
            t /= d;
            // -c*t*(t-2) equals c*(2t - t²): at t = 0.5 it is already 0.75c, flattening to c at t
            // = 1.
            return (float)( -c * t*(t-2) + b );
        }

        public static float easeInOutQuad(double t, float b, float c, double d) {
            // Rescales t to 0..2 so t < 1 eases in and the rest eases out; at the midpoint both
            // branches give b + c/2.
            t /= d/2;
            if (t < 1) {
            	return (float)( c/2*t*t + b );
            }
            --t;
            return (float)( -c/2 * ((t)*(t-2) - 1) + b );
        }

        // Eases out from 640 down to 16.
        public static float easeOutCubic(double t, double d) {
            t /= d;
            t--;  
            // Midpoint example: t = -0.5, t³ + 1 = 0.875, 0.875 * -624 + 640 = 94.
            return (float)( (t*t*t + 1) * -624 + 640 );
        }

        // Eases out from 1 up to 7.
        public static float easeOutQuart(double t, double d) {
            t /= d;
            t--;  
            // Midpoint example: t = -0.5, t⁴ = 0.0625, (0.0625 - 1) * -6 + 1 = 6.625, so most of
            // the rise happens early.
            return (float)( (t*t*t*t - 1) * -6 + 1 );
        }
        
        // Bounce curve scaled by 1.3 and offset by 0.1.
        public static float easeOutBounce(double t, double d) {
                t /= d;  
                // Four parabolic segments split at 1/2.75, 2/2.75 and 2.5/2.75 of d; each
                // recentres t on its segment. At t = d the last one gives 7.5625 * (0.125/2.75)² +
                // 0.984375 = 1.0, which becomes 1.4 after scaling; t = 0 gives 0.1.
                if (t < (1/2.75)) {  
                        return (float)( (7.5625*t*t) * 1.3f + 0.1f );  
                }  
                else if (t < (2/2.75)) {  
                        t-=(1.5/2.75);  
                        return (float)( (7.5625*t*t + 0.75) * 1.3f + 0.1f );  
                }  
                else if (t < (2.5/2.75)) {  
                        t -= (2.25 / 2.75);  
                        return (float)( (7.5625*t*t + 0.9375) * 1.3f + 0.1f );  
                }  
                else {  
                        t -= (2.625/2.75);  
                        return (float)( (7.5625*t*t + 0.984375) * 1.3f + 0.1f );  
                }
        }
        
        // Elastic curve starting at 0.1 and settling at 1.0.
        public static float easeOutElastic(double t, double d) {
                // p is the oscillation period in time units, 30% of d.
                double p = d * 0.3;
                double a = 0.9f;
                double s = 0.9f;
                
                // The endpoints are pinned exactly: 0.1 at the start and 1.0 once t reaches d.
                if (t == 0) {
                        return 0.1f;
                }
                
                t /= d;
                if (t == 1) {
                        return 1.0f;
                }
                
                // Both branches give a quarter period: asin(1) is π/2, so p/(2π) * π/2 = p/4.
                if (s < Math.abs(a)) {
                        a = 0.9f;
                        s = p / 4;
                }
                else {
                        s = p/(2*Math.PI) * Math.asin(1);
                }
                
                // At t near 0 the sine term is sin(-π/2) = -1, giving -0.9 + 1.0 = 0.1 to match
                // the start value; 2^(-10t) then damps the swings around 1.0.
                return (float)(0.9f * Math.pow(2, -10 * t) * Math.sin( (t * d - s)*(2*Math.PI)/p) + 1 * 0.9f + 0.1f);
        }
        
        public static float easeOutInQuad(double t, float b, float c, double d) {
                float result = 0.0f;
                
                // The second half feeds d - t into the same curve, so the value rises from b to b
                // + c by t = d/2 and falls back to b at t = d.
                if (t < d / 2)
                        result = easeOutQuad(t, b, c, d / 2);
                else
                        result = easeOutQuad(d - t, b, c, d / 2);
                
                return result;    
        }
                
        // Swings between 0 and 60, one way every half of d.
        public static float pingPong(double t, double d) {
                // n counts finished half-periods (truncated by the int cast). Even n runs forward,
                // and odd n feeds the time left to the next boundary. Example with d = 2: half =
                // 1, t = 1.5 gives n = 1, time 0.5, easeOutQuad(0.5, 0, 60, 1) = 45.
                d = d / 2;
                
                int n = (int)(t / d);
                
                float result;
                if (n % 2 == 0) {
                        result = Easing.easeOutQuad(t - (n * d), 0, 60, d);
                }
                else {
                        result = Easing.easeOutQuad(((n + 1) * d) - t, 0, 60, d);
                }
                
                return result;
        }
        
        public static float easeOutBack(double t, float b, float c, double d) {  
                t /= d;  
                
                // The value first dips below b (t = 0.3 gives about b - 0.08c), crosses b at t =
                // 1.70158/2.70158 ≈ 0.63, and ends at b + c.
                return (float)( (c*t*t*(2.70158*t-1.70158) + b) );
        }
    
}
