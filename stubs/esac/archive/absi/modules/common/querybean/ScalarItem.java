// Stand-in for the archive framework's esac.archive.absi.modules.common.querybean: a small working replacement written from its callers.
package esac.archive.absi.modules.common.querybean;

/**
 * A selection item yielding one value per row: {@link AttributeItem}, {@link LiteralItem},
 * {@link FunctionItem} or {@link AliasItem}.
 */
public interface ScalarItem extends SelectionItem {
}
