/*
 * Sets up a Seasar2 component creator for classes whose names end in "Cache". The constructor
 * hands the naming convention to the parent, then fixes the suffix and prototype scope, turns off
 * external binding, and permits abstract classes and interfaces.
 */
package jp.ralnovio.sinaburocast.common.creator;

import org.seasar.framework.container.creator.ComponentCreatorImpl;
import org.seasar.framework.container.deployer.InstanceDefFactory;
import org.seasar.framework.convention.NamingConvention;

/**
 * 名前が"Cache"で終わるコンポーネントを生成するCreator。
 */
public class CacheCreator extends ComponentCreatorImpl {

    /** 
     * <span class="en">delegate's suffix of name</span><span class="ja">delegateの名前のサフィックス</span>
     */
    private static final String NAME_SUFFIX_DELEGATE = "Cache";

    /**
     * <span class="en">Constructor</span><span class="ja">コンストラクタ</span>
     * @param namingConvention <span class="en">naming convention</span><span class="ja">名前の慣例</span>
     */
    public CacheCreator(NamingConvention namingConvention) {
        super(namingConvention);
        setNameSuffix(NAME_SUFFIX_DELEGATE);
        setInstanceDef(InstanceDefFactory.PROTOTYPE);// 毎回インスタンスを生成する
        setExternalBinding(false);
        // With abstract classes and interfaces enabled, such types ending in the suffix are also
        // candidates for registration.
        setEnableAbstract(true);
        setEnableInterface(true);
    }

}
