/*
 * Holds one pending Picasso image load: the request, a weakly held target, cache key, tag, flags,
 * the error resource id and drawable, and the noFade flag. Subclasses deliver the outcome through
 * complete or error. cancel only marks the action, and isCancelled reports that mark. Once the
 * target is collected, its reference is queued on the shared REFERENCE_QUEUE and still carries
 * this action, so a reader of that queue can tell which load lost its target.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * This is the base for one pending load, holding the request, target, flags and error drawable.
 * Subclasses report the outcome through complete or error.
 */
abstract class Action {

    // Picasso's own queue is package-private, and its cleanup thread takes only its own references.
    static final ReferenceQueue<Object> REFERENCE_QUEUE = new ReferenceQueue<Object>();

    final Picasso picasso;
    final Request request;
    /**
     * Null when the action was built without a target; otherwise the collector clears it once the
     * target is no longer reachable.
     */
    final WeakReference targetRef;
    final String key;
    final Object tag;
    final int errorResId;
    final int resourceId;
    final Drawable placeholder;
    final int flags;

    /**
     * Only cancel sets this, and nothing here resets it, so an action stays cancelled.
     */
    boolean cancelled;
    boolean retrying;
    final boolean noFade;

    Action(Picasso picasso, Object target, Request request, int resourceId, int flags, int errorResId, Drawable errorDrawable,
               String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // The target is held weakly, so a pending action does not keep it alive. The reference
        // carries this action and is queued on REFERENCE_QUEUE, so the action can be found
        // after the target is collected. A null target leaves targetRef null.
        this.targetRef = target == null ? null : new RequestWeakReference(this, target, REFERENCE_QUEUE);
        this.resourceId = resourceId;
        this.flags = flags;
        this.noFade = noFade;
        this.errorResId = errorResId;
        // The error drawable is stored in the field named placeholder.
        this.placeholder = errorDrawable;
        this.key = key;
        // A null tag falls back to this action, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    /**
     * Delivers the loaded bitmap together with where it was loaded from.
     */
    abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    /**
     * Delivers a failure.
     */
    abstract void error(Exception e);

    /**
     * This only sets the flag and stops no work itself.
     */
    void cancel() {
        cancelled = true;
    }

    String getKey() {
        return key;
    }

    int getResourceId() {
        return resourceId;
    }

    int getFlags() {
        return flags;
    }

    Picasso getPicasso() {
        return picasso;
    }

    /**
     * Read from the request, so the action has no priority of its own.
     */
    Picasso.Priority getPriority() {
        return request.priority;
    }

    Request getRequest() {
        return request;
    }

    Object getTag() {
        return tag;
    }

    Object getTarget() {
        Reference targetRef = this.targetRef;
        // This returns null when no target was given or when it has been garbage-collected.
        return targetRef == null ? null : targetRef.get();
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isRetrying() {
        return retrying;
    }

    /**
     * The action field links a dequeued reference back to its action, because get returns null
     * once the referent has been collected and the reference queued.
     */
    static class RequestWeakReference extends WeakReference {
        final Action action;

        RequestWeakReference(Action action, Object referent, ReferenceQueue queue) {
            super(referent, queue);
            this.action = action;
        }
    }
}
