/*
 * Message type that holds a list of CameraInfo entries, together with a parser, a shared default
 * instance, serialization with a cached size, and a Builder. The parsing constructor reads tags
 * until it gets 0: tag 10 adds one CameraInfo, and any other tag goes to q, which ends parsing
 * when it returns false. The list becomes unmodifiable whether parsing succeeds or fails. The
 * Builder uses copy-on-write and hands its list to the message in buildPartial.
 */
package messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemList extends z8.i_2 implements z8.r_2 {
    public static z8.s_2<ItemList> parser = new z8.b_2<ItemList>() {
        @Override
        public ItemList b(z8.e_2 input, z8.g_2 extensionRegistry) throws z8.k_2 {
            return new ItemList(input,extensionRegistry);
        }
    };
    /**
     * Built with the no-init constructor and then given an empty list by initFields. Builder.q
     * skips this instance when merging.
     */
    private static final ItemList defaultInstance;

    static {
        defaultInstance = new ItemList(true);
        defaultInstance.initFields();
    }

    private final z8.d_2 unknownFields;
    /**
     * -1 means not yet computed. g() fills it on its first call.
     */
    private int memoizedSerializedSize = -1;
    private byte memoizedIsInitialized = -1;
    private List<CameraInfo> items;

    private ItemList(final z8.e_2 input, final z8.g_2 extensionRegistry)
            throws z8.k_2 {
        initFields();
        // Bit 1 means items is now a new ArrayList filled by this parse. Until it is set, items is
        // the shared empty list from initFields.
        int mutable_bitField0_ = 0;
        final z8.d_2.b_2 unknownFields = z8.d_2.t();
        final z8.f_2 unknownFieldsOutput = z8.f_2.J(unknownFields, 1);

        try {
            boolean done = false;
            while (!done) {
                final int tag = input.K();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10:
                        if ((mutable_bitField0_ & 1) != 1) {
                            items = new ArrayList<CameraInfo>();
                            mutable_bitField0_ |= 1;
                        }
                        items.add(input.u(CameraInfo.parser, extensionRegistry));
                        break;
                    default:
                        if (!q(input, unknownFieldsOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (final z8.k_2 e) {
            throw e.i(this);
        } catch (final IOException e) {
            throw new z8.k_2(e.getMessage()).i(this);
        } finally {
            // Runs on success and on failure, so the list is always made unmodifiable and
            // unknownFields is always assigned.
            if ((mutable_bitField0_ & 1) == 1) {
                items = Collections.unmodifiableList(items);
            }
            try {
                unknownFieldsOutput.I();
            } catch (final IOException e) {
            } finally {
                this.unknownFields = unknownFields.j();
            }
            n();
        }
    }

    private ItemList(final z8.i_2.b_2 builder) {
        super(builder);
        this.unknownFields = builder.p();
    }

    /**
     * Used only for the default instance. items stays null until the static block calls
     * initFields.
     */
    private ItemList(final boolean noInit) {
        this.unknownFields = z8.d_2.a;
    }

    public static Builder toBuilder(ItemList prototype) {
        return newBuilder().q(prototype);
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        items = Collections.emptyList();
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public Builder h() {
        return newBuilder();
    }

    @Override
    public Builder d() {
        return toBuilder(this);
    }

    @Override
    public void e(final z8.f_2 output) {
        // Calls g() first so the size is cached, then writes each entry under field number 1,
        // followed by the unknown fields.
        this.g();
        for (int i = 0; i < items.size(); ++i) {
            output.d0(1, items.get(i));
        }
        output.i0(this.unknownFields);
    }

    @Override
    public int g() {
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        i = 0;
        for (int j = 0; j < items.size(); ++j) {
            // The total is the sum of z8.f_2.s for each entry under field number 1, plus the size
            // of the unknown fields.
            i += z8.f_2.s(1, items.get(j));
        }
        i += this.unknownFields.size();
        return this.memoizedSerializedSize = i;
    }

    @Override
    public z8.s_2<ItemList> i() {
        return ItemList.parser;
    }

    @Override
    public final boolean k() {
        // No field is checked here, so every call returns true: the first call stores 1, and this
        // code never stores 0.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The returned list cannot be modified, whether it came from initFields, the parsing
     * constructor or buildPartial.
     */
    public List<CameraInfo> getItemList() {
        return items;
    }

    public static final class Builder extends z8.i_2.b_2<ItemList, Builder> implements z8.r_2 {
        /**
         * When bit 1 is set, items is a private ArrayList this builder may change. When it is
         * clear, the list may be shared with a message, so it must be copied before any change.
         */
        private int bitField0_;
        private List<CameraInfo> items;

        private Builder()
        {
            this.items = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private static Builder create() {
            return new Builder();
        }

        private void ensureItemsIsMutable() {
            if ((bitField0_ & 1) != 1) {
                items = new ArrayList<>(items);
                bitField0_ |= 1;
            }
        }

        private void maybeForceBuilderInitialization() {
        }

        @Override
        public Builder f(final z8.e_2 input, final z8.g_2 extensionRegistry)
                throws z8.k_2 {
            // If parsing fails, any ItemList that e.a() returns is still merged by the finally
            // block before the exception propagates.
            ItemList parsedMessage = null;
            try {
                parsedMessage = ItemList.parser.b(input,extensionRegistry);
            } catch (final z8.k_2 e) {
                parsedMessage = (ItemList)e.a();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    this.q(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public ItemList build() {
            final ItemList result = this.buildPartial();
            if (!result.k()) {
                throw z8.a_2.a_3.n(result);
            }
            return result;
        }

        /**
         * Hands the list to the message unmodifiable and clears bit 1. The next change to the
         * builder therefore copies the list first, leaving the built message's list untouched.
         */
        public ItemList buildPartial() {
            final ItemList result = new ItemList(this);
            if ((bitField0_ & 1) == 1) {
                items = Collections.unmodifiableList(items);
                bitField0_ &= 0xFFFFFFFE;
            }
            result.items = items;
            return result;
        }

        @Override
        public Builder clone() {
            // Because this calls buildPartial, the original builder's list becomes shared and will
            // be copied on its next change.
            return create().q(this.buildPartial());
        }

        @Override
        public Builder q(final ItemList other) {
            if (other == ItemList.getDefaultInstance()) {
                return this;
            }
            if (!other.items.isEmpty()) {
                if (items.isEmpty()) {
                    items = other.items;
                    bitField0_ &= 0xFFFFFFFE;
                } else {
                    this.ensureItemsIsMutable();
                    items.addAll(other.items);
                }
            }
            r(this.p().c(other.unknownFields));
            return this;
        }
    }
}
