/*
 * Label provider that hands one StyledTextSource to the base DelegatingLabelProvider for plain
 * labels and also forwards styled-text requests to it, so JFace viewers get both label forms from
 * one source.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.viewers.StyledTextSource;

public class StyledTextLabelProvider extends DelegatingLabelProvider implements IStyledLabelProvider {

    private final StyledTextSource provider;
    
    public StyledTextLabelProvider(StyledTextSource provider) {
        super(provider);
        this.provider = provider;
    }
    
    @Override
    public StyledString getStyledText(Object element) {
        return provider.getStyledText(element);
    }
}
