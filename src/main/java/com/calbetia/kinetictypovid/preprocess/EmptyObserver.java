/*
 * Implements f_2 over Object with all three callbacks left empty, so everything passed in is
 * ignored.
 */
package com.calbetia.kinetictypovid.preprocess;

class EmptyObserver implements f.a.o1.f_2<Object> {

    @Override
    public void a(Throwable t) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c(Object value) {

    }
}
