package io.realm;

/** Accessors of the Place2 model's stored fields (its generated proxy interface). */
public interface p1_2 {
    void p(String s);

    void f0(String s);

    void F1(double d);

    void e1(double v);

    double N0();

    double n1();

    String X0();

    String L();
}
