/*
 * Bundles nine collaborators for layout rendering (a data source, render options, a parser, a
 * result cache and five layout slots) and exposes them through getters as a LayoutNode. The
 * constructor sets each value once in final fields, and the no-argument constructor leaves all
 * nine null. createSnapshot wraps the registry itself in a LayoutSnapshot, while createSession
 * returns null whatever arguments it gets.
 */
package app.layout;

import app.context.RenderContext;
import app.node.LayoutNode;
import app.render.RenderResult;
import app.snapshot.LayoutSnapshot;

public class ComponentRegistry implements LayoutNode {

    private final DataSource source;
    private final RenderOptions options;
    private final SourceParser parser;
    private final LayoutSlot listener;
    private final ResultCache cache;
    private final LayoutSlot primary;
    private final LayoutSlot secondary;
    private final LayoutSlot tertiary;
    private final LayoutSlot quaternary;

    public ComponentRegistry() {
        // With this constructor every getter returns null.
        this(null, null, null, null, null, null, null, null, null);
    }

    public ComponentRegistry(
        DataSource source,
        RenderOptions options,
        SourceParser parser,
        LayoutSlot listener,
        ResultCache cache,
        LayoutSlot primary,
        LayoutSlot secondary,
        LayoutSlot tertiary,
        LayoutSlot quaternary
    ) {
        this.source = source;
        this.options = options;
        this.parser = parser;
        this.listener = listener;
        this.cache = cache;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }


    @Override
    public RenderResult createSession(com.airbnb.lottie.a_2 lottieComposition, RenderContext rendercontext) {
        return null;
    }

    public LayoutSnapshot createSnapshot() {
        // Passes this registry itself to the snapshot rather than copies of its fields.
        return new LayoutSnapshot(this);
    }

    public DataSource getSource()
    {
        return this.source;
    }

    public LayoutSlot getSecondary()
    {
        return this.secondary;
    }

    public ResultCache getCache()
    {
        return this.cache;
    }

    public RenderOptions getOptions()
    {
        return this.options;
    }


    public LayoutSlot getListener()
    {
        return this.listener;
    }

    public SourceParser getParser()
    {
        return this.parser;
    }

    public LayoutSlot getTertiary()
    {
        return this.tertiary;
    }

    public LayoutSlot getQuaternary()
    {
        return this.quaternary;
    }

    public LayoutSlot getPrimary()
    {
        return this.primary;
    }
}
