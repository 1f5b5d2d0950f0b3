package cn.m4399.operate.support.xbus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids: unique object ids, and one id segment per event class. Segments are
 * SEGMENT_STRIDE apart, so a class's offsets below the stride never meet another class's ids.
 */
final class AddressLocator {
    static final int SEGMENT_STRIDE = 1000;

    private static final AtomicInteger objectIds = new AtomicInteger();
    private static final Map<String, Integer> segments = new HashMap<>();

    static int allocObjectId() {
        return objectIds.incrementAndGet();
    }

    // The same class always gets the same segment.
    static synchronized int allocClassSegment(Class<?> clazz) {
        Integer segment = segments.get(clazz.getName());
        if (segment == null) {
            segment = (segments.size() + 1) * SEGMENT_STRIDE;
            segments.put(clazz.getName(), segment);
        }
        return segment;
    }
}
