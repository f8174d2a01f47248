/*
 * Maps a row of the ProjectTTK table to a JPA entity keyed by an Integer ID, using property access
 * because the mapping annotations sit on the getters. Its plain columns cover a number, a name, an
 * end date, eight nullable Boolean flags, several text fields and three LOB columns, and equals
 * and hashCode are built from exactly these column values plus the ID. The @ManyToOne getters own
 * the foreign-key columns to the dish, dish loss, fat control and microbiology rows and to three
 * account rows. The @OneToMany collections are the inverse side and are filled from foreign keys
 * held by the child entities.
 */
package zalvilio.model;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "ProjectTTK", schema = "dbo", catalog = "ttk")
public class ProjectttkEntity {
    /**
     * Fields hold state only: JPA reads and writes them through the getters and setters, so a new
     * mapped value needs an annotated getter and a matching setter, and the order of these
     * declarations does not affect the mapping.
     */
    private Integer id;
    private Collection<SemiproductEntity> semiproducts;
    private Integer numberttk;
    private String name;
    private Timestamp dateend;
    private Boolean dryphischem;
    private Boolean fatphischem;
    private Boolean sugarphischem;
    private Boolean saltphischem;
    private Boolean inlinephischem;
    private Boolean acidphischem;
    private Boolean alcaliphischem;
    private Boolean freshphischem;
    private String note;
    private Clob description;
    private Clob requirements;
    private String appearance;
    private String color;
    private String consistence;
    private String taste;
    private Short typecalcphischem;
    private Blob documentttk;
    private Collection<ControlactEntity> controlactsById;
    private Collection<MenucontentEntity> menucontentsById;
    private Collection<PlanmenucontEntity> planmenucontsById;
    private MicrobiologyEntity microbiologyByIdMicrobiology;
    private FatcontrolEntity fatcontrolByIdFatcontrol;
    private DishEntity dishByIdDish;
    private DishlossEntity dishlossByIdDishloss;
    private AccountEntity accountByIdAccountsign2;
    private AccountEntity accountByIdAccountsign1;
    private AccountEntity accountByIdAuthor;
    private Collection<RawEntity> rawsById;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * JPA applies the length attribute only to string columns, so length 10 here, and on the other
     * numeric and Boolean columns, describes the database type without limiting the value.
     */
    @Basic
    @Column(name = "NumberTTK", nullable = true, length = 10)
    public Integer getNumberttk() {
        return numberttk;
    }

    public void setNumberttk(Integer numberttk) {
        this.numberttk = numberttk;
    }

    /**
     * JPA does not check this 80-character limit at runtime, so a longer name is stopped only by
     * the database column.
     */
    @Basic
    @Column(name = "Name", nullable = true, length = 80)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "DateEnd", nullable = true, length = 23, precision = 3)
    public Timestamp getDateend() {
        return dateend;
    }

    public void setDateend(Timestamp dateend) {
        this.dateend = dateend;
    }

    /**
     * Each of the eight Phischem flags is a nullable Boolean, so a row can hold true, false or no
     * value, and callers must check for null before unboxing.
     */
    @Basic
    @Column(name = "DryPhischem", nullable = true, length = 1)
    public Boolean getDryphischem() {
        return dryphischem;
    }

    public void setDryphischem(Boolean dryphischem) {
        this.dryphischem = dryphischem;
    }

    @Basic
    @Column(name = "FatPhischem", nullable = true, length = 1)
    public Boolean getFatphischem() {
        return fatphischem;
    }

    public void setFatphischem(Boolean fatphischem) {
        this.fatphischem = fatphischem;
    }

    @Basic
    @Column(name = "SugarPhischem", nullable = true, length = 1)
    public Boolean getSugarphischem() {
        return sugarphischem;
    }

    public void setSugarphischem(Boolean sugarphischem) {
        this.sugarphischem = sugarphischem;
    }

    @Basic
    @Column(name = "SaltPhischem", nullable = true, length = 1)
    public Boolean getSaltphischem() {
        return saltphischem;
    }

    public void setSaltphischem(Boolean saltphischem) {
        this.saltphischem = saltphischem;
    }

    @Basic
    @Column(name = "InlinePhischem", nullable = true, length = 1)
    public Boolean getInlinephischem() {
        return inlinephischem;
    }

    public void setInlinephischem(Boolean inlinephischem) {
        this.inlinephischem = inlinephischem;
    }

    @Basic
    @Column(name = "AcidPhischem", nullable = true, length = 1)
    public Boolean getAcidphischem() {
        return acidphischem;
    }

    public void setAcidphischem(Boolean acidphischem) {
        this.acidphischem = acidphischem;
    }

    @Basic
    @Column(name = "AlcaliPhischem", nullable = true, length = 1)
    public Boolean getAlcaliphischem() {
        return alcaliphischem;
    }

    public void setAlcaliphischem(Boolean alcaliphischem) {
        this.alcaliphischem = alcaliphischem;
    }

    @Basic
    @Column(name = "FreshPhischem", nullable = true, length = 1)
    public Boolean getFreshphischem() {
        return freshphischem;
    }

    public void setFreshphischem(Boolean freshphischem) {
        this.freshphischem = freshphischem;
    }

    @Basic
    @Column(name = "Note", nullable = true, length = 128)
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Description and Requirements are character LOBs held as java.sql.Clob handles; JDBC keeps
     * such a handle valid only for the transaction that read it, so the text should be read before
     * that transaction ends.
     */
    @Lob
    @Basic
    @Column(name = "Description", nullable = true, length = 1073741823)
    public Clob getDescription() {
        return description;
    }

    public void setDescription(Clob description) {
        this.description = description;
    }

    @Lob
    @Basic
    @Column(name = "Requirements", nullable = true, length = 1073741823)
    public Clob getRequirements() {
        return requirements;
    }

    public void setRequirements(Clob requirements) {
        this.requirements = requirements;
    }

    @Basic
    @Column(name = "Appearance", nullable = true, length = 254)
    public String getAppearance() {
        return appearance;
    }

    public void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    @Basic
    @Column(name = "Color", nullable = true, length = 254)
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Basic
    @Column(name = "Consistence", nullable = true, length = 254)
    public String getConsistence() {
        return consistence;
    }

    public void setConsistence(String consistence) {
        this.consistence = consistence;
    }

    @Basic
    @Column(name = "Taste", nullable = true, length = 254)
    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    /**
     * This is a nullable Short, so any stored value must fit in the range -32768 to 32767.
     */
    @Basic
    @Column(name = "TypeCalcPhischem", nullable = true, length = 5)
    public Short getTypecalcphischem() {
        return typecalcphischem;
    }

    public void setTypecalcphischem(Short typecalcphischem) {
        this.typecalcphischem = typecalcphischem;
    }

    /**
     * The document is held as a java.sql.Blob, which has the same transaction-bound lifetime as
     * the Clob columns above.
     */
    @Lob
    @Basic
    @Column(name = "DocumentTTK", nullable = true, length = 2147483647)
    public Blob getDocumentttk() {
        return documentttk;
    }

    public void setDocumentttk(Blob documentttk) {
        this.documentttk = documentttk;
    }

    /**
     * Compares the ID and all twenty other column values with null-safe checks and returns false
     * at the first mismatch. Related entities and collections are not compared, so loading or
     * changing them never changes equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass() rather than instanceof, an instance of any subclass is
        // never equal to a plain ProjectttkEntity.
        if (o == null || getClass() != o.getClass()) return false;

        ProjectttkEntity that = (ProjectttkEntity) o;

        if (acidphischem != null ? !acidphischem.equals(that.acidphischem) : that.acidphischem != null) return false;
        if (alcaliphischem != null ? !alcaliphischem.equals(that.alcaliphischem) : that.alcaliphischem != null)
            return false;
        if (appearance != null ? !appearance.equals(that.appearance) : that.appearance != null) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        if (consistence != null ? !consistence.equals(that.consistence) : that.consistence != null) return false;
        if (dateend != null ? !dateend.equals(that.dateend) : that.dateend != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (documentttk != null ? !documentttk.equals(that.documentttk) : that.documentttk != null) return false;
        if (dryphischem != null ? !dryphischem.equals(that.dryphischem) : that.dryphischem != null) return false;
        if (fatphischem != null ? !fatphischem.equals(that.fatphischem) : that.fatphischem != null) return false;
        if (freshphischem != null ? !freshphischem.equals(that.freshphischem) : that.freshphischem != null)
            return false;
        // Two new entities whose IDs are both still null are equal when all their other columns
        // match as well.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (inlinephischem != null ? !inlinephischem.equals(that.inlinephischem) : that.inlinephischem != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        if (numberttk != null ? !numberttk.equals(that.numberttk) : that.numberttk != null) return false;
        if (requirements != null ? !requirements.equals(that.requirements) : that.requirements != null) return false;
        if (saltphischem != null ? !saltphischem.equals(that.saltphischem) : that.saltphischem != null) return false;
        if (sugarphischem != null ? !sugarphischem.equals(that.sugarphischem) : that.sugarphischem != null)
            return false;
        if (taste != null ? !taste.equals(that.taste) : that.taste != null) return false;
        if (typecalcphischem != null ? !typecalcphischem.equals(that.typecalcphischem) : that.typecalcphischem != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same 21 values as equals in a fixed order, multiplying by 31 before each
        // addition and using 0 for null, so equal objects hash alike. With id 1, numberttk 2 and
        // every other value null, the result is 31 * 1 + 2 = 33 after the second step. It is then
        // multiplied by 31 once for each of the 19 remaining fields, and int overflow simply
        // wraps.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (numberttk != null ? numberttk.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dateend != null ? dateend.hashCode() : 0);
        result = 31 * result + (dryphischem != null ? dryphischem.hashCode() : 0);
        result = 31 * result + (fatphischem != null ? fatphischem.hashCode() : 0);
        result = 31 * result + (sugarphischem != null ? sugarphischem.hashCode() : 0);
        result = 31 * result + (saltphischem != null ? saltphischem.hashCode() : 0);
        result = 31 * result + (inlinephischem != null ? inlinephischem.hashCode() : 0);
        result = 31 * result + (acidphischem != null ? acidphischem.hashCode() : 0);
        result = 31 * result + (alcaliphischem != null ? alcaliphischem.hashCode() : 0);
        result = 31 * result + (freshphischem != null ? freshphischem.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (requirements != null ? requirements.hashCode() : 0);
        result = 31 * result + (appearance != null ? appearance.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (consistence != null ? consistence.hashCode() : 0);
        result = 31 * result + (taste != null ? taste.hashCode() : 0);
        result = 31 * result + (typecalcphischem != null ? typecalcphischem.hashCode() : 0);
        result = 31 * result + (documentttk != null ? documentttk.hashCode() : 0);
        return result;
    }

    @OneToMany(mappedBy = "projectttkByIdProjectttk")
    public Collection<ControlactEntity> getControlactsById() {
        return controlactsById;
    }

    public void setControlactsById(Collection<ControlactEntity> controlactsById) {
        this.controlactsById = controlactsById;
    }

    /**
     * Filled from the MenucontentEntity rows whose projectttkByIdProjectttk points at this
     * project.
     */
    @OneToMany(mappedBy = "projectttkByIdProjectttk")
    public Collection<MenucontentEntity> getMenucontentsById() {
        return menucontentsById;
    }

    public void setMenucontentsById(Collection<MenucontentEntity> menucontentsById) {
        this.menucontentsById = menucontentsById;
    }

    /**
     * Filled from PlanmenucontEntity rows through their projectttkByIdProjectttk reference.
     */
    @OneToMany(mappedBy = "projectttkByIdProjectttk")
    public Collection<PlanmenucontEntity> getPlanmenucontsById() {
        return planmenucontsById;
    }

    public void setPlanmenucontsById(Collection<PlanmenucontEntity> planmenucontsById) {
        this.planmenucontsById = planmenucontsById;
    }

    @ManyToOne
    @JoinColumn(name = "ID_Microbiology", referencedColumnName = "ID")
    public MicrobiologyEntity getMicrobiologyByIdMicrobiology() {
        return microbiologyByIdMicrobiology;
    }

    public void setMicrobiologyByIdMicrobiology(MicrobiologyEntity microbiologyByIdMicrobiology) {
        this.microbiologyByIdMicrobiology = microbiologyByIdMicrobiology;
    }

    @ManyToOne
    @JoinColumn(name = "ID_FatControl", referencedColumnName = "ID")
    public FatcontrolEntity getFatcontrolByIdFatcontrol() {
        return fatcontrolByIdFatcontrol;
    }

    public void setFatcontrolByIdFatcontrol(FatcontrolEntity fatcontrolByIdFatcontrol) {
        this.fatcontrolByIdFatcontrol = fatcontrolByIdFatcontrol;
    }

    /**
     * No cascade is declared, so the DishEntity set here must already be persisted, or be
     * persisted before the flush, for ID_Dish to be written.
     */
    @ManyToOne
    @JoinColumn(name = "ID_Dish", referencedColumnName = "ID")
    public DishEntity getDishByIdDish() {
        return dishByIdDish;
    }

    public void setDishByIdDish(DishEntity dishByIdDish) {
        this.dishByIdDish = dishByIdDish;
    }

    /**
     * Unlike the other inverse collections, this one is keyed by the projectTTK property of
     * SemiproductEntity, so renaming that property breaks this mapping.
     */
    @OneToMany(mappedBy = "projectTTK")
    public Collection<SemiproductEntity> getSemiproducts() {
        return semiproducts;
    }

    public void setSemiproducts(Collection<SemiproductEntity> semiproducts) {
        this.semiproducts = semiproducts;
    }

    @ManyToOne
    @JoinColumn(name = "ID_DishLoss", referencedColumnName = "ID")
    public DishlossEntity getDishlossByIdDishloss() {
        return dishlossByIdDishloss;
    }

    public void setDishlossByIdDishloss(DishlossEntity dishlossByIdDishloss) {
        this.dishlossByIdDishloss = dishlossByIdDishloss;
    }

    /**
     * ID_AccountSign2, ID_AccountSign1 and ID_Author are separate columns, so these three
     * AccountEntity references can each point at a different account or at the same one.
     */
    @ManyToOne
    @JoinColumn(name = "ID_AccountSign2", referencedColumnName = "ID")
    public AccountEntity getAccountByIdAccountsign2() {
        return accountByIdAccountsign2;
    }

    public void setAccountByIdAccountsign2(AccountEntity accountByIdAccountsign2) {
        this.accountByIdAccountsign2 = accountByIdAccountsign2;
    }

    @ManyToOne
    @JoinColumn(name = "ID_AccountSign1", referencedColumnName = "ID")
    public AccountEntity getAccountByIdAccountsign1() {
        return accountByIdAccountsign1;
    }

    public void setAccountByIdAccountsign1(AccountEntity accountByIdAccountsign1) {
        this.accountByIdAccountsign1 = accountByIdAccountsign1;
    }

    @ManyToOne
    @JoinColumn(name = "ID_Author", referencedColumnName = "ID")
    public AccountEntity getAccountByIdAuthor() {
        return accountByIdAuthor;
    }

    public void setAccountByIdAuthor(AccountEntity accountByIdAuthor) {
        this.accountByIdAuthor = accountByIdAuthor;
    }

    /**
     * Filled from RawEntity rows through their projectttkByIdProjectttk reference; on an entity
     * built with new, it stays null until JPA or a caller assigns a collection.
     */
    @OneToMany(mappedBy = "projectttkByIdProjectttk")
    public Collection<RawEntity> getRawsById() {
        return rawsById;
    }

    public void setRawsById(Collection<RawEntity> rawsById) {
        this.rawsById = rawsById;
    }
}
