package com.badlogic.gdx;

/** Stand-in for libGDX's ApplicationListener (obfuscated name). */
public interface b_2 {
    /** create */
    void a();

    /** resize */
    void a(int width, int height);

    /** dispose */
    void b();

    /** pause */
    void c();

    /** render */
    void d();

    /** resume */
    void e();
}
