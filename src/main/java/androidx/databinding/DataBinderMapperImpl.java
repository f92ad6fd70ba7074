/*
 * Registers one mapper at construction; lookups go through MergedDataBinderMapper, which asks each
 * added mapper in turn.
 */
package androidx.databinding;

/**
 * What the data-binding compiler would generate: the mapper DataBindingUtil loads, made of the
 * app's mapper (which brings in the library's).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.info.mymessenger.DataBinderMapperImpl());
    }
}
