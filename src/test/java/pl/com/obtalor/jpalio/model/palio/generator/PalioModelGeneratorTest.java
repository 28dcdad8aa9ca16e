/*
 * Runs PalioModelGenerator over short Palio texts and checks the elements it produces: a method
 * call with its parameters and source span, local and global variables, a SuperPalio block, an
 * object reference, flattened operator chains and the ~ operator as a method. Each generator case
 * first installs a new LocalPalioClassRegistry as the static shared registry, so a registry left
 * by one case does not carry into the next. The last case builds a model by hand to check
 * ModelSearchTools' offset search where two elements touch.
 */
package pl.com.obtalor.jpalio.model.palio.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.obtalor.jpalio.lang.classes.palio.LocalPalioClassRegistry;
import pl.com.obtalor.jpalio.lang.classes.palio.SharedPalioClassInfo;
import pl.com.obtalor.jpalio.model.ApplicationSource;
import pl.com.obtalor.jpalio.model.ModelSearchTools;
import pl.com.obtalor.jpalio.model.palio.PalioInternalModel;
import pl.com.obtalor.jpalio.model.palio.PalioModelElement;
import pl.com.obtalor.jpalio.model.palio.PalioModuleRegistryInterface;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelDoubleQuoteString;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelGlobalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelLocalVariable;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelMethod;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelNumeric;
import pl.com.obtalor.jpalio.model.palio.element.PalioModelObjectByCode;
import pl.com.obtalor.jpalio.model.palio.element.SuperPalioModelBlock;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAdditive;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelAssignment;
import pl.com.obtalor.jpalio.model.palio.element.superPalio.SuperPalioModelMultiplication;

class PalioModelGeneratorTest {

    /** A portal without modules: every application-source question is answered with null. */
    private static final ApplicationSource SOURCE = (ApplicationSource) Proxy.newProxyInstance(
            ApplicationSource.class.getClassLoader(), new Class<?>[] {ApplicationSource.class},
            (proxy, method, args) -> "getModuleRegistry".equals(method.getName())
                    ? Proxy.newProxyInstance(ApplicationSource.class.getClassLoader(),
                            new Class<?>[] {PalioModuleRegistryInterface.class}, (p, m, a) -> null)
                    : null);

    @Test
    void palioTextBecomesModelAndUnknownMethodIsReported() throws Exception {
        SharedPalioClassInfo.setSharedRegistry(new LocalPalioClassRegistry(getClass().getClassLoader(), null));
        // The HTML around and between the Palio parts does not become children; only the call,
        // $@count, the $[...] block and $*menu do.
        String text = "<p>$text.upper(\"a\", $x)$@count</p>$[@a = \"b\"]$*menu";
        PalioModelGenerator<Long> generator = new PalioModelGenerator<>(SOURCE);
        generator.setModelContent(text);
        generator.generate();

        PalioInternalModel<Long> model = generator.getInternalModel();
        List<PalioModelElement> elements = model.getChildren();
        assertEquals(4, elements.size());

        PalioModelMethod method = assertInstanceOf(PalioModelMethod.class, elements.get(0));
        assertEquals("text.upper", method.getName());
        assertInstanceOf(PalioModelDoubleQuoteString.class, method.getParameters().get(0));
        // Parameter 1, $x, is a global variable whose name drops the $.
        assertEquals("x", assertInstanceOf(PalioModelGlobalVariable.class, method.getParameters().get(1)).getName());
        // The span runs from the $ to the closing parenthesis; getElementEnd is exclusive, as
        // substring needs.
        assertEquals("$text.upper(\"a\", $x)", text.substring(method.getElementStart(), method.getElementEnd()));

        // $@count is a local variable, named without its $@ prefix.
        assertEquals("count", assertInstanceOf(PalioModelLocalVariable.class, elements.get(1)).getName());
        SuperPalioModelBlock block = assertInstanceOf(SuperPalioModelBlock.class, elements.get(2));
        // The block's first child is the assignment @a = "b".
        assertInstanceOf(SuperPalioModelAssignment.class, block.getChildren().get(0));
        // $*menu is an object named by its code, "menu".
        assertEquals("menu", assertInstanceOf(PalioModelObjectByCode.class, elements.get(3)).getName());

        // module "text" is not in the portal, so the compilation marks the call unknown
        assertTrue(model.getInspectionResult(null).containsKey(method));
    }

    @Test
    void additiveAndMultiplicativeChainsKeepEveryTerm() throws Exception {
        SharedPalioClassInfo.setSharedRegistry(new LocalPalioClassRegistry(getClass().getClassLoader(), null));
        PalioModelGenerator<Long> generator = new PalioModelGenerator<>(SOURCE);
        // Two blocks: a sum of four terms and a product chain mixing * and /.
        generator.setModelContent("$[@a = 1 + 2 + 3 + 4]$[@b = 1 * 2 * 3 / 4]");
        generator.generate();

        List<PalioModelElement> blocks = generator.getInternalModel().getChildren();
        SuperPalioModelAssignment sum = assertInstanceOf(SuperPalioModelAssignment.class,
                assertInstanceOf(SuperPalioModelBlock.class, blocks.get(0)).getChildren().get(0));
        // The four terms sit side by side in one additive node instead of nesting two by two.
        assertEquals(4, assertInstanceOf(SuperPalioModelAdditive.class, sum.getRightSide()).getChildren().size());
        SuperPalioModelAssignment product = assertInstanceOf(SuperPalioModelAssignment.class,
                assertInstanceOf(SuperPalioModelBlock.class, blocks.get(1)).getChildren().get(0));
        // The / joins the same multiplication node, so 1 * 2 * 3 / 4 also gives four children.
        assertEquals(4, assertInstanceOf(SuperPalioModelMultiplication.class, product.getRightSide()).getChildren().size());
    }

    @Test
    void bitwiseNotOperatorBecomesMethod() throws Exception {
        SharedPalioClassInfo.setSharedRegistry(new LocalPalioClassRegistry(getClass().getClassLoader(), null));
        PalioModelGenerator<Long> generator = new PalioModelGenerator<>(SOURCE);
        // The unary ~ has no element of its own here; it comes back as a PalioModelMethod.
        generator.setModelContent("$~(1)");
        generator.generate();

        PalioModelMethod method = assertInstanceOf(PalioModelMethod.class, generator.getInternalModel().getChildren().get(0));
        assertEquals("bitwiseNot", method.getInternalName());
    }

    @Test
    void oneCharacterElementRightAfterAnotherIsFoundBetweenOffsets() {
        // A model over offsets 0 to 3 with "12" at [0, 2) and "3" at [2, 3), touching at 2.
        PalioInternalModel<Long> model = new PalioInternalModel<>(0, 3);
        PalioModelNumeric twelve = new PalioModelNumeric(0, 2, "12"), three = new PalioModelNumeric(2, 3, "3");
        model.addChild(twelve);
        model.addChild(three);
        assertEquals(List.of(twelve, three), ModelSearchTools.getModelElementsBetweenOffsets(0, 3, model));
        // Searching from 2 finds only "3": "12" ends at 2, so touching the start of the range does
        // not count as being in it.
        assertEquals(List.of(three), ModelSearchTools.getModelElementsBetweenOffsets(2, 3, model));
    }
}
