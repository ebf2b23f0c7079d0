/*
 * Defines an immutable protobuf message made of an optional nested b1_2 message, four 64-bit
 * integer fields and a repeated list of Record2 messages, along with a mutable Builder that
 * assembles one. A message comes from Builder.build or buildPartial, from the toBuilder and
 * newBuilderFrom round trips, or from PARSER, which decodes a CodedInputStream tag by tag in the
 * private stream constructor. The Builder and the parse loop follow the same rule for pages: a
 * list is copied into a private ArrayList before it is changed, and it is wrapped as unmodifiable
 * before a message receives it. writeTo and getSerializedSize walk the fields in the same order
 * and must stay in step, and the message caches both its size and its hash.
 */
package app.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.b1_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CacheSnapshot extends GeneratedMessageV3 implements MessageOrBuilder {
    /**
     * Shared empty message that getDefaultInstance, newBuilder and toBuilder start from;
     * mergeFromProto returns early when it is handed this exact object.
     */
    private static final CacheSnapshot DEFAULT_INSTANCE = new CacheSnapshot();
    /**
     * Each parse runs the private stream constructor, which attaches the partly read message to
     * the exception when decoding fails.
     */
    private static final Parser PARSER = new AbstractParser() {
        @Override
        public CacheSnapshot parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new CacheSnapshot(input, extensionRegistry);
        }
    };
    private long createdAt_;
    private b1_2 metadata_;
    /**
     * Cached result of isInitialized, where -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds Record2 messages; a parsed message gets either the shared empty list or an
     * unmodifiable list.
     */
    private List pages_;
    private long sizeBytes_;
    private long ttlSeconds_;
    private long updatedAt_;

    public static final class Builder extends GeneratedMessageV3.Builder implements MessageOrBuilder {
        /**
         * When bit 0 is set, pages_ is an ArrayList this builder created and may change. When it
         * is clear, pages_ may be shared with a built message or with a source message and must be
         * copied before any change.
         */
        private int bitField0_;
        private long createdAt_;
        /**
         * When this is non-null it holds the nested value and metadata_ is not read; setMetadata,
         * mergeMetadata and buildPartial each branch on it.
         */
        private SingleFieldBuilderV3 metadataBuilder_;
        private b1_2 metadata_;
        /**
         * Once getPagesFieldBuilder creates it, it takes over the page list and pages_ becomes
         * null, so every pages path checks this field first.
         */
        private RepeatedFieldBuilderV3 pagesBuilder_;
        private long sizeBytes_;
        private long ttlSeconds_;
        private long updatedAt_;
        /**
         * Starts as the shared immutable empty list; ensurePagesIsMutable copies it before the
         * first add.
         */
        private List pages_ = Collections.EMPTY_LIST;

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return CacheProto.cacheSnapshotFieldAccessorTable.ensureFieldAccessorsInitialized(CacheSnapshot.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        @Override
        public Builder clear() {
            super.clear();
            if (this.metadataBuilder_ == null) {
                this.metadata_ = null;
            } else {
                this.metadata_ = null;
                this.metadataBuilder_ = null;
            }
            this.createdAt_ = 0L;
            this.updatedAt_ = 0L;
            this.sizeBytes_ = 0L;
            this.ttlSeconds_ = 0L;
            // The list is replaced rather than cleared in place, because a message built earlier
            // may still reference it; clearing bit 0 marks the new empty list as not owned.
            if (this.pagesBuilder_ == null) {
                this.pages_ = Collections.emptyList();
                this.bitField0_ &= -2;
            } else {
                this.pagesBuilder_.clear();
            }
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return CacheProto.cacheSnapshotDescriptor;
        }

        @Override
        public CacheSnapshot getDefaultInstanceForType() {
            return CacheSnapshot.getDefaultInstance();
        }

        @Override
        public CacheSnapshot build() {
            // The message's isInitialized returns true, so build hands back the buildPartial
            // result.
            CacheSnapshot cacheSnapshotBuildPartial = buildPartial();
            if (cacheSnapshotBuildPartial.isInitialized()) {
                return cacheSnapshotBuildPartial;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(cacheSnapshotBuildPartial);
        }

        /**
         * Copies the builder's current values into a new message; the builder stays usable
         * afterwards.
         */
        @Override
        public CacheSnapshot buildPartial() {
            CacheSnapshot cacheSnapshot = new CacheSnapshot(this);
            SingleFieldBuilderV3 metadataBuilder = this.metadataBuilder_;
            if (metadataBuilder == null) {
                cacheSnapshot.metadata_ = this.metadata_;
            } else {
                cacheSnapshot.metadata_ = (b1_2) metadataBuilder.build();
            }
            cacheSnapshot.createdAt_ = this.createdAt_;
            cacheSnapshot.updatedAt_ = this.updatedAt_;
            cacheSnapshot.sizeBytes_ = this.sizeBytes_;
            cacheSnapshot.ttlSeconds_ = this.ttlSeconds_;
            RepeatedFieldBuilderV3 pagesBuilder = this.pagesBuilder_;
            // Wraps the owned list as unmodifiable and clears bit 0, so a later addPages copies it
            // instead of changing the list the new message now holds. For example, bitField0_ of 1
            // becomes 1 & -2 = 0.
            if (pagesBuilder == null) {
                if ((this.bitField0_ & 1) != 0) {
                    this.pages_ = Collections.unmodifiableList(this.pages_);
                    this.bitField0_ &= -2;
                }
                cacheSnapshot.pages_ = this.pages_;
            } else {
                cacheSnapshot.pages_ = pagesBuilder.build();
            }
            onBuilt();
            return cacheSnapshot;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof CacheSnapshot) {
                return mergeFromProto((CacheSnapshot) other);
            }
            super.mergeFrom(other);
            return this;
        }

        /**
         * Merges another message using proto3 rules. The nested message is merged field by field,
         * a scalar overwrites only when the source value is non-zero, and pages are appended after
         * the existing ones. For example, if createdAt here is 5 and the source has 0, it stays 5;
         * a source value of 7 sets it to 7.
         */
        public Builder mergeFromProto(CacheSnapshot cacheSnapshot) {
            if (cacheSnapshot == CacheSnapshot.getDefaultInstance()) {
                return this;
            }
            if (cacheSnapshot.hasMetadata()) {
                mergeMetadata(cacheSnapshot.getMetadata());
            }
            if (cacheSnapshot.getCreatedAt() != 0) {
                setCreatedAt(cacheSnapshot.getCreatedAt());
            }
            if (cacheSnapshot.getUpdatedAt() != 0) {
                setUpdatedAt(cacheSnapshot.getUpdatedAt());
            }
            if (cacheSnapshot.getSizeBytes() != 0) {
                setSizeBytes(cacheSnapshot.getSizeBytes());
            }
            if (cacheSnapshot.getTtlSeconds() != 0) {
                setTtlSeconds(cacheSnapshot.getTtlSeconds());
            }
            if (this.pagesBuilder_ == null) {
                if (!cacheSnapshot.pages_.isEmpty()) {
                    // With no pages here yet, the source list is adopted without a copy; clearing
                    // bit 0 makes the first later add copy it.
                    if (this.pages_.isEmpty()) {
                        this.pages_ = cacheSnapshot.pages_;
                        this.bitField0_ &= -2;
                    } else {
                        ensurePagesIsMutable();
                        this.pages_.addAll(cacheSnapshot.pages_);
                    }
                    onChanged();
                }
            } else if (!cacheSnapshot.pages_.isEmpty()) {
                // An empty field builder is dropped so the source list can be shared the same way;
                // it is rebuilt at once only when alwaysUseFieldBuilders is set.
                if (this.pagesBuilder_.isEmpty()) {
                    this.pagesBuilder_.dispose();
                    this.pagesBuilder_ = null;
                    this.pages_ = cacheSnapshot.pages_;
                    this.bitField0_ &= -2;
                    this.pagesBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getPagesFieldBuilder() : null;
                } else {
                    this.pagesBuilder_.addAllMessages(cacheSnapshot.pages_);
                }
            }
            // Unknown fields from the source, such as unrecognised field numbers the parser kept,
            // are merged as well.
            mergeUnknownFields(cacheSnapshot.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            CacheSnapshot cacheSnapshot = null;
            try {
                try {
                    CacheSnapshot parsed = (CacheSnapshot) CacheSnapshot.PARSER.parsePartialFrom(input, extensionRegistry);
                    if (parsed != null) {
                        mergeFromProto(parsed);
                    }
                    return this;
                } catch (InvalidProtocolBufferException e) {
                    // Keeps the partial message and rethrows the underlying IOException when one
                    // caused the failure; the outer catch then merges the partial message.
                    cacheSnapshot = (CacheSnapshot) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
            } catch (Throwable throwable) {
                if (cacheSnapshot != null) {
                    mergeFromProto(cacheSnapshot);
                }
                throw throwable;
            }
        }

        public Builder setMetadata(b1_2 metadata) {
            SingleFieldBuilderV3 metadataBuilder = this.metadataBuilder_;
            if (metadataBuilder == null) {
                // getClass throws NullPointerException on a null argument before any state
                // changes.
                metadata.getClass();
                this.metadata_ = metadata;
                onChanged();
            } else {
                metadataBuilder.setMessage(metadata);
            }
            return this;
        }

        /**
         * Merges into any existing nested value field by field; when none is set, the argument is
         * stored as is.
         */
        public Builder mergeMetadata(b1_2 metadata) {
            SingleFieldBuilderV3 metadataBuilder = this.metadataBuilder_;
            if (metadataBuilder == null) {
                b1_2 current = this.metadata_;
                if (current != null) {
                    this.metadata_ = b1_2.newBuilder(current).mergeFrom(metadata).buildPartial();
                } else {
                    this.metadata_ = metadata;
                }
                onChanged();
            } else {
                metadataBuilder.mergeFrom(metadata);
            }
            return this;
        }

        public Builder setCreatedAt(long value) {
            this.createdAt_ = value;
            onChanged();
            return this;
        }

        public Builder setUpdatedAt(long value) {
            this.updatedAt_ = value;
            onChanged();
            return this;
        }

        public Builder setSizeBytes(long value) {
            this.sizeBytes_ = value;
            onChanged();
            return this;
        }

        public Builder setTtlSeconds(long value) {
            this.ttlSeconds_ = value;
            onChanged();
            return this;
        }

        /**
         * Copy-on-write guard that copies a shared list into a fresh ArrayList once and sets bit
         * 0, so later calls reuse that copy. For example, after buildPartial bit 0 is 0, so the
         * next add copies the list the message holds.
         */
        private void ensurePagesIsMutable() {
            if ((this.bitField0_ & 1) == 0) {
                this.pages_ = new ArrayList(this.pages_);
                this.bitField0_ |= 1;
            }
        }

        public Builder addPages(Record2 record2) {
            RepeatedFieldBuilderV3 pagesBuilder = this.pagesBuilder_;
            if (pagesBuilder == null) {
                // Rejects null with a NullPointerException from getClass before the list is
                // touched.
                record2.getClass();
                ensurePagesIsMutable();
                this.pages_.add(record2);
                onChanged();
            } else {
                pagesBuilder.addMessage(record2);
            }
            return this;
        }

        /**
         * Lazily moves the page list into a RepeatedFieldBuilderV3, passing along whether this
         * builder owns the list, then sets pages_ to null so the list is not held in two places.
         */
        private RepeatedFieldBuilderV3 getPagesFieldBuilder() {
            if (this.pagesBuilder_ == null) {
                this.pagesBuilder_ = new RepeatedFieldBuilderV3(this.pages_, (this.bitField0_ & 1) != 0, getParentForChildren(), isClean());
                this.pages_ = null;
            }
            return this.pagesBuilder_;
        }

        /**
         * When alwaysUseFieldBuilders is set, the pages field builder exists from construction
         * onward.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                getPagesFieldBuilder();
            }
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (Builder) super.setField(fieldDescriptor, obj);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
            return (Builder) super.setRepeatedField(fieldDescriptor, i, obj);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
            return (Builder) super.addRepeatedField(fieldDescriptor, obj);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
            return (Builder) super.clearField(fieldDescriptor);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
            return (Builder) super.clearOneof(oneofDescriptor);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }
    }

    /**
     * Used by buildPartial, which then fills in the fields directly.
     */
    private CacheSnapshot(GeneratedMessageV3.Builder builder) {
        super(builder);
    }

    /**
     * Builds the default instance and the starting state for parsing, with the shared empty page
     * list.
     */
    private CacheSnapshot() {
        this.pages_ = Collections.emptyList();
    }

    /**
     * Decodes fields in stream order until it reads tag 0 or parseUnknownField returns false. Each
     * tag packs the field number and wire type as number << 3 | type, so 10 is field 1
     * length-delimited, 16 is field 2 varint, and 66 = 8 << 3 | 2 is field 8.
     */
    private CacheSnapshot(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        extensionRegistry.getClass();
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        boolean done = false;
        boolean pagesMutable = false;
        try {
            while (!done) {
                int tag = input.readTag();
                if (tag == 0) {
                    done = true;
                } else if (tag == 10) {
                    // A second occurrence of field 1 is merged into the value already read instead
                    // of replacing it, as protobuf requires for a message field that appears
                    // twice.
                    b1_2.b_2 builder = this.metadata_ != null ? this.metadata_.toBuilder() : null;
                    b1_2 metadata = (b1_2) input.readMessage(b1_2.parser(), extensionRegistry);
                    this.metadata_ = metadata;
                    if (builder != null) {
                        builder.mergeFrom(metadata);
                        this.metadata_ = builder.buildPartial();
                    }
                } else if (tag == 16) {
                    this.createdAt_ = input.readInt64();
                } else if (tag == 24) {
                    this.updatedAt_ = input.readInt64();
                } else if (tag == 48) {
                    this.sizeBytes_ = input.readInt64();
                } else if (tag == 56) {
                    this.ttlSeconds_ = input.readInt64();
                } else if (tag == 66) {
                    // A private ArrayList is started on the first page, so the shared empty list
                    // set by this() is never changed.
                    if (!pagesMutable) {
                        this.pages_ = new ArrayList();
                        pagesMutable = true;
                    }
                    this.pages_.add(input.readMessage(Record2.parser(), extensionRegistry));
                } else if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                    done = true;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly built message travels on the exception so that Builder.mergeFrom can
            // merge what was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so even an unfinished message has an unmodifiable
            // page list and its unknown fields set.
            if (pagesMutable) {
                this.pages_ = Collections.unmodifiableList(this.pages_);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return CacheProto.cacheSnapshotDescriptor;
    }

    public static CacheSnapshot getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return CacheProto.cacheSnapshotFieldAccessorTable.ensureFieldAccessorsInitialized(CacheSnapshot.class, Builder.class);
    }

    public static Parser parser() {
        return PARSER;
    }

    @Override
    public Parser getParserForType() {
        return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilderFrom(CacheSnapshot cacheSnapshot) {
        return DEFAULT_INSTANCE.toBuilder().mergeFromProto(cacheSnapshot);
    }

    @Override
    public CacheSnapshot getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasMetadata() {
        return this.metadata_ != null;
    }

    /**
     * Does not return null: an unset field yields b1_2's default instance, so hasMetadata is the
     * way to tell an unset field from an empty one.
     */
    public b1_2 getMetadata() {
        b1_2 metadata = this.metadata_;
        return metadata == null ? b1_2.getDefaultInstance() : metadata;
    }

    public long getCreatedAt() {
        return this.createdAt_;
    }

    public long getUpdatedAt() {
        return this.updatedAt_;
    }

    public long getSizeBytes() {
        return this.sizeBytes_;
    }

    public long getTtlSeconds() {
        return this.ttlSeconds_;
    }

    public List getPagesList() {
        return this.pages_;
    }

    public int getPagesCount() {
        return this.pages_.size();
    }

    @Override
    public final boolean isInitialized() {
        // With no checks to run, the first call caches 1 and every call returns true.
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes fields in ascending field number order, skipping an unset nested message and any
        // zero scalar, then appends the unknown fields; getSerializedSize must match this field
        // for field.
        if (this.metadata_ != null) {
            output.writeMessage(1, getMetadata());
        }
        long createdAt = this.createdAt_;
        if (createdAt != 0) {
            output.writeInt64(2, createdAt);
        }
        long updatedAt = this.updatedAt_;
        if (updatedAt != 0) {
            output.writeInt64(3, updatedAt);
        }
        long sizeBytes = this.sizeBytes_;
        if (sizeBytes != 0) {
            output.writeInt64(6, sizeBytes);
        }
        long ttlSeconds = this.ttlSeconds_;
        if (ttlSeconds != 0) {
            output.writeInt64(7, ttlSeconds);
        }
        for (int i = 0; i < this.pages_.size(); i++) {
            output.writeMessage(8, (MessageLite) this.pages_.get(i));
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int serializedSizeComputeMessageSize;
        // Mirrors the conditions in writeTo exactly. The total is cached in memoizedSize, where -1
        // means not yet computed, which depends on the fields not changing after the message is
        // built.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        if (this.metadata_ != null) {
            serializedSizeComputeMessageSize = 0 + CodedOutputStream.computeMessageSize(1, getMetadata());
        } else {
            serializedSizeComputeMessageSize = 0;
        }
        long createdAt = this.createdAt_;
        if (createdAt != 0) {
            serializedSizeComputeMessageSize += CodedOutputStream.computeInt64Size(2, createdAt);
        }
        long updatedAt = this.updatedAt_;
        if (updatedAt != 0) {
            serializedSizeComputeMessageSize += CodedOutputStream.computeInt64Size(3, updatedAt);
        }
        long sizeBytes = this.sizeBytes_;
        if (sizeBytes != 0) {
            serializedSizeComputeMessageSize += CodedOutputStream.computeInt64Size(6, sizeBytes);
        }
        long ttlSeconds = this.ttlSeconds_;
        if (ttlSeconds != 0) {
            serializedSizeComputeMessageSize += CodedOutputStream.computeInt64Size(7, ttlSeconds);
        }
        for (int i = 0; i < this.pages_.size(); i++) {
            serializedSizeComputeMessageSize += CodedOutputStream.computeMessageSize(8, (MessageLite) this.pages_.get(i));
        }
        int serializedSize = serializedSizeComputeMessageSize + this.unknownFields.getSerializedSize();
        this.memoizedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public boolean equals(Object obj) {
        // An argument that is not a CacheSnapshot goes to the superclass comparison. The nested
        // message is compared only when both messages have it, while the scalars, the page list in
        // order and the unknown fields must all match.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CacheSnapshot)) {
            return super.equals(obj);
        }
        CacheSnapshot cacheSnapshot = (CacheSnapshot) obj;
        if (hasMetadata() != cacheSnapshot.hasMetadata()) {
            return false;
        }
        if ((!hasMetadata() || getMetadata().equals(cacheSnapshot.getMetadata())) && getCreatedAt() == cacheSnapshot.getCreatedAt() && getUpdatedAt() == cacheSnapshot.getUpdatedAt() && getSizeBytes() == cacheSnapshot.getSizeBytes() && getTtlSeconds() == cacheSnapshot.getTtlSeconds() && getPagesList().equals(cacheSnapshot.getPagesList())) {
            return this.unknownFields.equals(cacheSnapshot.unknownFields);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in as (hash * 37 + field number) * 53 + value hash, starting from the
        // descriptor hash plus 779. Scalars are always mixed in, while the nested message and
        // pages are mixed in only when present. A result of 0 looks the same as not yet cached, so
        // it is recomputed on each call.
        int memoizedHash = this.memoizedHashCode;
        if (memoizedHash != 0) {
            return memoizedHash;
        }
        int iHashCode = getDescriptor().hashCode() + 779;
        if (hasMetadata()) {
            iHashCode = (((iHashCode * 37) + 1) * 53) + getMetadata().hashCode();
        }
        int hash = (((((((((((iHashCode * 37) + 2) * 53) + Internal.hashLong(getCreatedAt())) * 37) + 3) * 53) + Internal.hashLong(getUpdatedAt())) * 37) + 6) * 53) + Internal.hashLong(getSizeBytes());
        hash = (((hash * 37) + 7) * 53) + Internal.hashLong(getTtlSeconds());
        if (getPagesCount() > 0) {
            hash = (((hash * 37) + 8) * 53) + getPagesList().hashCode();
        }
        this.memoizedHashCode = (hash * 29) + this.unknownFields.hashCode();
        return this.memoizedHashCode;
    }

    @Override
    protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new CacheSnapshot();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it gets a bare builder; any other message
        // is merged into a new builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFromProto(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }
}
