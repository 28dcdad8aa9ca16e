/*
 * Editor kit that makes SyntaxDocument the default document and builds one view per line, choosing
 * wrapped or unwrapped line views from the pane's lineWrap client property. It tracks the single
 * pane it was installed on. Whenever that pane's lineWrap property changes, it replaces every line
 * view under the root box with views made anew by its factory.
 */
package torn.editor.syntax;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SyntaxEditorKit extends DefaultEditorKit
{
    /**
     * Shared by every document created through createDefaultDocument, across all kit instances.
     */
    private static StyleContext defaultStyleContext  = new StyleContext();
    
    private final ViewFactory defaultViewFactory = new SyntaxDocumentViewFactory();
    protected JEditorPane target;
    
    public static StyleContext getDefaultStyleContext(){
        return defaultStyleContext;
    }

    public static void setDefaultStyleContext(StyleContext stylecontext){
        defaultStyleContext = stylecontext;
    }

    private final PropertyChangeListener lineWrapListener = new PropertyChangeListener(){
    	@Override
        public void propertyChange(PropertyChangeEvent event){
            SyntaxEditorKit kit = SyntaxEditorKit.this;
            if(target!=null) kit.rebuild(target);
        }
    };

    @Override
    public Document createDefaultDocument(){
        return new SyntaxDocument<>(defaultStyleContext);
    }

    /**
     * Relies on the root view's first child being the section's box, with one child per line. All
     * count children are replaced, then the pane is laid out again.
     */
    private void rebuild(JEditorPane pane){
        ViewFactory factory = getViewFactory();
        View rootView = pane.getUI().getRootView(pane);
        Element rootElement = pane.getDocument().getDefaultRootElement();
        int count = rootElement.getElementCount();
        if(count>0){
            View views[] = new View[count];
            for(int i = 0; i < count; i++) views[i] = factory.create(rootElement.getElement(i));
            rootView.getView(0).replace(0, count, views);
        }
        pane.revalidate();
    }
	@Override
    public Object clone(){
        // A clone is a fresh kit with no pane installed.
        return new SyntaxEditorKit();
    }
	@Override
    public ViewFactory getViewFactory(){
        return defaultViewFactory;
    }
	@Override
    public void install(JEditorPane pane){
        super.install(pane);
        // Only the most recent pane is tracked; deinstall clears it only when given that same
        // pane.
        target = pane;
        target.addPropertyChangeListener("lineWrap", lineWrapListener);
    }
	@Override
    public void deinstall(JEditorPane pane){
        super.deinstall(pane);
        if(target!=null){
        	if(target==pane){
                target.removePropertyChangeListener("lineWrap", lineWrapListener);
                target = null;
        	}
        }
    }

    protected boolean lineWrap(){
        return target!=null && Boolean.TRUE.equals(target.getClientProperty("lineWrap"));
    }

    /**
     * Lines named content get wrapped or unwrapped paragraph views, section becomes a BoxView
     * along the Y axis (axis 1), and any other element falls back to a line view.
     */
    protected class SyntaxDocumentViewFactory implements ViewFactory
    {

        public View create(Element element){
            String name = element.getName();
            if(name!=null){
                if(name.equals("content"))
                    return lineWrap() ? new TokenizedParagraphWrappedView(element) : new TokenizedParagraphLineView(element);
                if(name.equals("section")) return new BoxView(element, 1);
            }
            return lineWrap() ? new TokenizedParagraphWrappedView(element) : new TokenizedParagraphLineView(element);
        }
    }
}
