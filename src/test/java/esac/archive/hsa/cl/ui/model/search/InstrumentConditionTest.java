package esac.archive.hsa.cl.ui.model.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;

import java.util.Map;

import org.junit.Test;

/**
 * The instrument / observing-mode condition each instrument model adds to a search.
 */
public class InstrumentConditionTest {

    /** Selected modes: the instrument AND any of the modes. */
    @Test
    public void selectedModesAreOredUnderTheInstrument() {
        HifiSearchModel hifi = new HifiSearchModel();
        assertNull(hifi.getCondition());
        hifi.setObsModeSearchKeyList(new String[] {"Single Point", "Mapping"});
        assertEquals("(INSTRUMENT.INSTRUMENT_NAME = 'HIFI' AND (OBSERVING_MODE.SEARCH_KEY = 'Single Point'"
                + " OR OBSERVING_MODE.SEARCH_KEY = 'Mapping'))", hifi.getCondition().toString());
        // "All" adds no mode test.
        hifi.setObsModeSearchKeyList(new String[] {"All"});
        assertEquals("INSTRUMENT.INSTRUMENT_NAME = 'HIFI'", hifi.getCondition().toString());
    }

    /** No mode selected: the whole instrument, unless "Standard Data" is on, which then matches nothing ("NONE"). */
    @Test
    public void noModeSelected() {
        PacsSearchModel pacs = new PacsSearchModel();
        pacs.setObsModeSearchKeyList(new String[0]);
        assertEquals("INSTRUMENT.INSTRUMENT_NAME = 'PACS'", pacs.getCondition().toString());
        pacs.setStandardData(true);
        assertEquals("INSTRUMENT.INSTRUMENT_NAME = 'NONE'", pacs.getCondition().toString());
    }

    /** SPIRE/PACS parallel: either instrument in "Parallel Mode", whatever mode is selected. */
    @Test
    public void parallelModeMatchesBothInstruments() {
        SpirePacsSearchModel parallel = new SpirePacsSearchModel();
        parallel.setObsModeSearchKeyList(new String[] {"anything"});
        assertEquals("((INSTRUMENT.INSTRUMENT_NAME = 'SPIRE' OR INSTRUMENT.INSTRUMENT_NAME = 'PACS')"
                + " AND OBSERVING_MODE.SEARCH_KEY = 'Parallel Mode')", parallel.getCondition().toString());
    }

    /** The search ORs the conditions of the four instrument models into one filter. */
    @Test
    public void searchOrsTheInstruments() throws Exception {
        SearchModel search = new SearchModel();
        search.setPmView(new PresentationModelView(search));
        search.reset();
        Map models = search.getInstrumentModelMap();
        ((HifiSearchModel) models.get("HIFI")).setObsModeSearchKeyList(new String[] {"Mapping"});
        ((SpireSearchModel) models.get("SPIRE")).setObsModeSearchKeyList(new String[] {"Photometer"});
        // One entry (keyed by the "instrument" field, "All" after reset).
        Map conditions = search.createConditionAssociatedToInstrumentList();
        assertEquals(1, conditions.size());
        assertEquals("((INSTRUMENT.INSTRUMENT_NAME = 'HIFI' AND OBSERVING_MODE.SEARCH_KEY = 'Mapping')"
                + " OR (INSTRUMENT.INSTRUMENT_NAME = 'SPIRE' AND OBSERVING_MODE.SEARCH_KEY = 'Photometer'))",
                String.valueOf(conditions.values().iterator().next()));
    }
}
