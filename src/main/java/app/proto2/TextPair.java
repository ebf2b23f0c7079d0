/*
 * Immutable protobuf message holding two UTF-8 text fields, numbered 1 and 2, plus any unknown
 * fields read from the wire, with a nested mutable builder. Parsing goes through PARSER, which
 * runs the stream constructor to read tags until the input ends; the builder's stream mergeFrom
 * uses that parser and merges the result, even a partial one. Each text field is stored as either
 * a String or a ByteString, and the getters swap in the other form on demand, so later calls reuse
 * it. Serialized size and hash code are computed once and cached, since a built message never
 * changes.
 */
package app.proto2;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class TextPair extends GeneratedMessageV3
    implements
    MessageOrBuilder {
  // Use TextPair.newBuilder() to construct.
  private TextPair(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Both fields start as empty strings; DEFAULT_INSTANCE and the parsing constructor both begin
   * from this state.
   */
  private TextPair() {
    firstValue_ = "";
    secondValue_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads tag after tag until readTag returns 0 at end of input, or until parseUnknownField
   * returns false, which ends the loop early.
   */
  private TextPair(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10;
          // readStringRequireUtf8 throws on invalid UTF-8, and if the field occurs twice the later
          // value replaces the earlier one.
          case 10: {
            String s = input.readStringRequireUtf8();

            firstValue_ = s;
            break;
          }
          // Tag 18 is field 2, length-delimited: (2 << 3) | 2 = 18.
          case 18: {
            String s = input.readStringRequireUtf8();

            secondValue_ = s;
            break;
          }
          // Any other tag is kept in the unknown field set, so writeTo emits it again.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached so the builder's mergeFrom can still merge what was
      // read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so an unfinished message also carries the unknown fields
      // read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return ProtoDescriptors.textPairDescriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return ProtoDescriptors.textPairFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TextPair.class, TextPairBuilder.class);
  }

  /**
   * Holds a String or a ByteString for the same text; volatile so a form cached by one thread is
   * visible to others, and a race only repeats a conversion.
   */
  private volatile Object firstValue_;
  /**
   * @return The firstValue.
   */
  public String getFirstValue() {
    // Decodes the bytes once and caches the String, so later calls return it directly.
    Object ref = firstValue_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      firstValue_ = s;
      return s;
    }
  }
  /**
   * @return The bytes for firstValue.
   */
  public ByteString
      getFirstValueBytes() {
    // Encodes the String once and caches the ByteString; writeTo and getSerializedSize call this
    // first, so encoding reuses the cached bytes.
    Object ref = firstValue_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      firstValue_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  private volatile Object secondValue_;
  /**
   * @return The secondValue.
   */
  public String getSecondValue() {
    Object ref = secondValue_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      secondValue_ = s;
      return s;
    }
  }
  /**
   * @return The bytes for secondValue.
   */
  public ByteString
      getSecondValueBytes() {
    Object ref = secondValue_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      secondValue_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * -1 means not yet checked, 0 false, 1 true; with no required fields the check always ends at 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings are skipped, so a message with both fields empty and no unknown fields writes
    // zero bytes.
    if (!getFirstValueBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, firstValue_);
    }
    if (!getSecondValueBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 2, secondValue_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 marks the size as not yet computed; the cache holds because the fields never change after
    // construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getFirstValueBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, firstValue_);
    }
    if (!getSecondValueBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(2, secondValue_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other type are left to the superclass comparison.
    if (!(obj instanceof TextPair)) {
      return super.equals(obj);
    }
    TextPair other = (TextPair) obj;

    // Compared as Strings, so it does not matter which form each side has cached.
    if (!getFirstValue()
        .equals(other.getFirstValue())) return false;
    if (!getSecondValue()
        .equals(other.getSecondValue())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks the hash as not computed, so a hash that really works out to 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Mixing in the field number before each value means swapping the two values, e.g. ("a","b")
    // versus ("b","a"), gives a different hash.
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getFirstValue().hashCode();
    hash = (37 * hash) + 2;
    hash = (53 * hash) + getSecondValue().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }



  @Override
  public TextPairBuilder newBuilderForType() { return newBuilder(); }
  public static TextPairBuilder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  @Override
  public TextPairBuilder toBuilder() {
    // The default instance yields a fresh empty builder; any other message is copied into a new
    // builder through mergeFromMessage.
    return this == DEFAULT_INSTANCE
        ? new TextPairBuilder() : new TextPairBuilder().mergeFromMessage(this);
  }

  @Override
  protected TextPairBuilder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    TextPairBuilder builder = new TextPairBuilder(parent);
    return builder;
  }
  /**
   * Mutable holder for the two fields; buildPartial copies its current references into a new
   * TextPair, and build adds only the initialization check.
   */
  public static final class TextPairBuilder extends
      GeneratedMessageV3.Builder<TextPairBuilder> implements
      MessageOrBuilder {
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ProtoDescriptors.textPairFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TextPair.class, TextPairBuilder.class);
    }

    // Construct using TextPair.newBuilder()
    private TextPairBuilder() {
      maybeForceBuilderInitialization();
    }

    private TextPairBuilder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
      }
    }
    /**
     * Returns the builder to the empty state, the same as a new builder.
     */
    @Override
    public TextPairBuilder clear() {
      super.clear();
      firstValue_ = "";
      secondValue_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return ProtoDescriptors.textPairDescriptor;
    }

    @Override
    public TextPair getDefaultInstanceForType() {
      return TextPair.getDefaultInstance();
    }

    @Override
    public TextPair build() {
      TextPair result = buildPartial();
      // The builder reports itself as always initialized, so this exception path is not reached
      // for this type.
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TextPair buildPartial() {
      // Field references are copied as-is; the builder only ever replaces these references, so
      // later changes to the builder do not reach the built message.
      TextPair result = new TextPair(this);
      result.firstValue_ = firstValue_;
      result.secondValue_ = secondValue_;
      onBuilt();
      return result;
    }

    @Override
    public TextPairBuilder clone() {
      return super.clone();
    }
    @Override
    public TextPairBuilder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public TextPairBuilder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public TextPairBuilder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public TextPairBuilder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public TextPairBuilder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public TextPairBuilder mergeFrom(Message other) {
      // A TextPair takes the typed field-by-field merge; any other Message goes through the
      // superclass's descriptor-based merge.
      if (other instanceof TextPair) {
        return mergeFromMessage((TextPair)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public TextPairBuilder mergeFromMessage(TextPair other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == TextPair.getDefaultInstance()) return this;
      // An empty value in other never overwrites: merging ("", "x") into a builder holding ("a",
      // "b") gives ("a", "x").
      if (!other.getFirstValue().isEmpty()) {
        // The raw String or ByteString is copied without conversion.
        firstValue_ = other.firstValue_;
        onChanged();
      }
      if (!other.getSecondValue().isEmpty()) {
        secondValue_ = other.secondValue_;
        onChanged();
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public TextPairBuilder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // On a parse error the partial message is taken from the exception, merged in the finally
      // block, and the error is rethrown, unwrapped to the IOException behind it when there is
      // one.
      TextPair parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (TextPair) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFromMessage(parsedMessage);
        }
      }
      return this;
    }
    @Override
    public final TextPairBuilder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final TextPairBuilder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    /**
     * Like the message's fields, each holds a String or a ByteString.
     */
    private Object firstValue_ = "";

    private Object secondValue_ = "";
  }

  /**
   * Created in the static initializer; newBuilder, getDefaultInstance and mergeFromMessage's early
   * return all rely on this single instance.
   */
  private static final TextPair DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new TextPair();
  }

  public static TextPair getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each parse builds a new TextPair through the stream constructor.
   */
  private static final Parser<TextPair>
      PARSER = new com.google.protobuf.AbstractParser<TextPair>() {
    @Override
    public TextPair parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new TextPair(input, extensionRegistry);
    }
  };

  @Override
  public Parser<TextPair> getParserForType() {
    return PARSER;
  }

  @Override
  public TextPair getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
