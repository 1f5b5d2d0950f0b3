package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a result to a chain of ResultHandlers in the order they were added. Each handler either
 * keeps the result (a retry dialog, a callback) or passes it to the next one through its sink;
 * past the last handler the result is dropped.
 */
public class Presenter<T> {
    private final List<ResultHandler<T>> handlers;

    private Presenter(List<ResultHandler<T>> handlers) {
        this.handlers = handlers;
    }

    public void present(@NonNull AlResult<T> result) {
        handle(0, result);
    }

    private void handle(final int index, @NonNull AlResult<T> result) {
        if (index >= handlers.size()) {
            return;
        }
        handlers.get(index).handleResult(result, new ResultSink<T>() {
            @Override
            public void pass(@NonNull AlResult<T> next) {
                handle(index + 1, next);
            }
        });
    }

    public static class Builder<T> {
        private final List<ResultHandler<T>> handlers = new ArrayList<>();

        public Builder<T> add(@NonNull ResultHandler<T> handler) {
            handlers.add(handler);
            return this;
        }

        public Presenter<T> build() {
            return new Presenter<>(new ArrayList<>(handlers));
        }
    }
}
