package androidx.databinding;

/**
 * What the data-binding compiler writes for the app: DataBindingUtil creates this class, and it
 * adds the app's own mapper, which knows the layouts that use data binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torrino.pagaar.DataBinderMapperImpl());
    }
}
