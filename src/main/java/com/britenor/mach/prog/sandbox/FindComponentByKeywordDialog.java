/*
 * Finds components in a UUT graph by keyword and selects them in the graph one at a time. Typed
 * text is matched as a case-insensitive prefix of keyword names from the configured external
 * calculations. Each matching keyword maps to the component named by its first calculation, and
 * keywords whose component is a node of the graph are listed in the table. Find Next, Find
 * Previous and Enter rebuild the results when the text has changed since the last search.
 * Otherwise they move keyIndex with wrap-around. Clicking a row jumps to that result directly, and
 * the label and graph selection are updated through setSelectedIndex.
 */
package com.britenor.mach.prog.sandbox;

import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.sandbox.MachComponent;
import com.britenor.mach.calcs.MachComponentCalculations;
import com.britenor.mach.configs.MachExternalCalculations;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(
        baseName = "MachBundle"
)
public class FindComponentByKeywordDialog extends JDialog {
    @I18NMessage("Find Component by Keyword")
    public static final String DIALOG_TITLE = "MachSandboxFindComponentByKeywordDialog.dialogTitle";

    @I18NMessage("Keyword Search")
    public static final String KEYWORD = "MachSandboxFindComponentByKeywordDialog.keywordSearch";

    @I18NMessage("Find Next")
    public static final String FORWARD = "MachSandboxFindComponentByKeywordDialog.findNext";

    @I18NMessage("Find Previous")
    public static final String PREVIOUS = "MachSandboxFindComponentByKeywordDialog.findPrevious";

    @I18NMessage("No results.")
    public static final String SEARCH_EMPTY = "MachSandboxFindComponentByKeywordDialog.searchEmpty";

    @I18NMessage("{0} of {1}")
    public static final String SEARCH_FOUND = "MachSandboxFindComponentByKeywordDialog.searchFound";

    @I18NMessage("Keyword")
    public static final String COL_KEYWORD = "MachSandboxFindComponentByKeywordDialog.searchTableColumnKeyword";

    @I18NMessage("Component")
    public static final String COL_COMPONENT = "MachSandboxFindComponentByKeywordDialog.searchTableColumnComponent";

    private String searchInput;
    private final Map<MachKeyword, List<MachComponentCalculations>> calcMap; //keyword mapped to list of components
    private final Map<MachKeyword, MachComponent> matches; //used for search results
    /**
     * Filled from matches.keySet() in the same pass that adds the table rows, so row i shows the
     * keyword at index i.
     */
    private final List<MachKeyword> matchKeys;
    /**
     * Index into matchKeys of the current result. A new search leaves it unchanged until
     * setSelectedIndex runs.
     */
    private int keyIndex;

    private final JLabel resultsLabel;

    private final JTextField searchField;
    private final JTable keywordTable;
    private final DefaultTableModel keywordTableModel;
    private final MachUutGraph uutGraph;

    public FindComponentByKeywordDialog(final MachMediator mediator, final MachUutGraph uutGraph, final UutWindow parent) {
        // Document-modal: it blocks input to the parent's window tree while shown.
        super(parent, MachLib.getMsg(DIALOG_TITLE), Dialog.ModalityType.DOCUMENT_MODAL);
        this.uutGraph = uutGraph;
        // Starting empty means the first press with any text counts as a new search. A press with
        // an empty field finds no results and shows "No results."
        this.searchInput = "";
        this.matches = new HashMap<>();
        this.matchKeys = new ArrayList<>();

        final MachExternalCalculations exCalcs = mediator.getConfigurator().getExternalCalculations();
        this.calcMap = exCalcs.getExternalCalculations();

        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        final JLabel nameLabel = new JLabel(MachLib.getMsg(KEYWORD), SwingConstants.CENTER);
        nameLabel.setPreferredSize(new Dimension(200, 24));
        this.searchField = new JTextField();
        this.searchField.setText("");
        this.searchField.setPreferredSize(new Dimension(200, 24));
        this.searchField.addActionListener(event -> onSearchFieldReturnPressed());

        final JPanel searchPanel = new JPanel();
        searchPanel.add(nameLabel);
        searchPanel.add(this.searchField);

        this.keywordTableModel = new DefaultTableModel();
        this.keywordTableModel.addColumn(MachLib.getMsg(COL_KEYWORD));
        this.keywordTableModel.addColumn(MachLib.getMsg(COL_COMPONENT));
        this.keywordTable = new JTable(this.keywordTableModel);
        this.keywordTable.setPreferredScrollableViewportSize(new Dimension(150,300));
        this.keywordTable.setFillsViewportHeight(true);
        this.keywordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.keywordTable.getSelectionModel().addListSelectionListener(event -> onRowSelection(event));
        // A null default editor makes the cells non-editable.
        this.keywordTable.setDefaultEditor(Object.class, null);


        final JPanel resultsPanel = new JPanel();
        this.resultsLabel = new JLabel(MachLib.getMsg(SEARCH_EMPTY), SwingConstants.CENTER);
        resultsPanel.add(this.resultsLabel);

        final JPanel buttonPanel = new JPanel();
        final JButton forwardButton = new JButton(MachLib.getMsg(FORWARD));
        forwardButton.addActionListener(e -> onPressButton(true));
        final JButton backwardButton = new JButton(MachLib.getMsg(PREVIOUS));
        backwardButton.addActionListener(e -> onPressButton(false));
        buttonPanel.add(backwardButton);
        buttonPanel.add(forwardButton);

        final JScrollPane tablePanel = new JScrollPane(this.keywordTable);

        panel.add(searchPanel);
        panel.add(tablePanel);
        panel.add(resultsPanel);
        panel.add(buttonPanel);

        add(panel);
        pack();
    }

    private void onSearchFieldReturnPressed() {
        onPressButton(true);
    }

    private void onRowSelection(final ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        // The table is disabled while results are rebuilt, so selection events fired by clearing
        // and adding rows are ignored.
        if (!this.keywordTable.isEnabled()) {
            return;
        }
        final DefaultListSelectionModel target = (DefaultListSelectionModel) event.getSource();
        final int index = target.getAnchorSelectionIndex();
        // Ignores indexes outside the results, and the current index, so a selection made by
        // onPressButton is not applied twice.
        if (index < 0 || this.matchKeys.isEmpty() || index >= this.matchKeys.size() || index == this.keyIndex) {
            return;
        }
        setSelectedIndex(index);
    }

    private void generateNewSearchResults() {
        this.searchInput = this.searchField.getText();
        this.matches.clear();
        this.matchKeys.clear();
        this.keywordTableModel.setRowCount(0);

        if (this.searchInput == null || this.searchInput.length() == 0) {
            this.searchInput = "";
            return;
        }

        final Map<String, MachKeyword> tempList = new HashMap<>();
        // Example: the input "ab" matches keywords named "Abc" and "ABD", but not "xab".
        this.calcMap.forEach((entryKeyword, compList) -> {
            if (entryKeyword.getName().toUpperCase().startsWith(this.searchInput.toUpperCase())) {
                // Only the first calculation's component name is used. When two keywords give the
                // same name, the later keyword in map order replaces the earlier one.
                tempList.put(compList.get(0).getComponentName(), entryKeyword);
            }
        });

        for (final MachComponent comp : this.uutGraph.getAllNodes()) {
            // Components are matched by virtual name. When several graph nodes share a matched
            // name, the last node visited is kept for that keyword.
            final MachKeyword keyword = tempList.get(comp.getVirtualName());
            if (keyword != null) {
                this.matches.put(keyword, comp);
            }
        }
        // matches is not changed between these two iterations, so both run in the same order and
        // table row indexes line up with matchKeys.
        this.matchKeys.addAll(this.matches.keySet());
        this.matches.forEach((key, matchComp) -> {
            this.keywordTableModel.addRow(new String[]{key.getName(), matchComp.getVirtualName()});
        });
    }

    private void onPressButton(final boolean direction) {
        // A search runs only when the field text differs from the text used for the current
        // results.
        final boolean newSearch = !this.searchInput.equals(this.searchField.getText());

        int newIndex = -1;

        if (newSearch) {
            this.keywordTable.setEnabled(false);
            generateNewSearchResults();

            this.keywordTable.setEnabled(true);
            if (!this.matchKeys.isEmpty()) {
                newIndex = 0;
            }
        } else {
            newIndex = getNextSearchIndex(direction);
        }

        // Covers both a new search with no hits and stepping through an empty result set.
        if (newIndex == -1 || this.matches.isEmpty()) {
            this.resultsLabel.setText(MachLib.getMsg(SEARCH_EMPTY));
        } else {
            // Selecting the row fires onRowSelection. Because it skips the index that equals
            // keyIndex, setSelectedIndex may run from that listener and again here, with the same
            // result.
            this.keywordTable.setRowSelectionInterval(newIndex, newIndex);
            setSelectedIndex(newIndex);
        }

    }

    private void setSelectedIndex(final int index) {
        if (index < 0) {
            return;
        }
        this.keyIndex = index;
        final MachComponent result = this.matches.get(this.matchKeys.get(this.keyIndex));
        // Shows a one-based position, for example "2 of 5" for keyIndex 1 among five matches.
        this.resultsLabel.setText(MachLib.getMsg(SEARCH_FOUND, this.keyIndex + 1, this.matches.size()));
        this.uutGraph.setSelected(result);
    }

    /**
     * Steps through the results with wrap-around. Example with three matches: going forward from
     * index 2 gives 0, and going back from index 0 gives 2.
     */
    private int getNextSearchIndex(final boolean direction) {
        if (this.matches.isEmpty()) {
            return -1;
        }

        if (direction) {
            if (this.keyIndex + 1 < this.matches.size()) {
                return this.keyIndex + 1;
            }
            return 0;
        } else {
            if (this.keyIndex - 1 < 0) {
                return this.matches.size() - 1;
            }
            return this.keyIndex - 1;
        }
    }

}
