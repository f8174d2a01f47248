/*
 * Maps one row of the Raw table in catalog ttk, schema dbo, to a JPA entity. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes the state through
 * these getters and setters. Scalar columns hold a name, several nutrient and price figures stored
 * as Float, a liquid flag, a reference string and two large text columns. Three many-to-one links
 * point at an account, a raw subgroup and a project. Four one-to-many collections list rows in
 * other tables that refer back to this one. Equality and hashing use only the scalar columns, so
 * relationships play no part in matching two instances.
 */
package zalvilio.model;

import java.sql.Clob;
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
@Table(name = "Raw", schema = "dbo", catalog = "ttk")
public class RawEntity {
    /**
     * Boxed types let each column come back as null; among the column mappings only ID is declared
     * nullable = false.
     */
    private Integer id;
    private String name;
    private Float dry;
    private Float fiber;
    private Float fat;
    private Float monos;
    private Float starch;
    private Float kilocalories;
    private Boolean liquid;
    private String normdoc;
    private Float price;
    private Clob description;
    private Clob preparation;
    private AccountEntity accountByIdAccount;
    private RawsubgroupEntity rawsubgroupByIdRawsubgroup;
    private ProjectttkEntity projectttkByIdProjectttk;
    /**
     * These collections have no initializer, so on an instance built with new they stay null until
     * a setter assigns them.
     */
    private Collection<RawexceptionEntity> rawexceptionsById;
    private Collection<RawlossEntity> rawlossesById;
    private Collection<RawnestedEntity> rawnestedsById;
    private Collection<TmpnestedEntity> tmpnestedsById;

    @Id
    @Column(name = "ID", nullable = false, length = 10)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    @Column(name = "Name", nullable = true, length = 50)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "Dry", nullable = true, length = 24)
    public Float getDry() {
        return dry;
    }

    public void setDry(Float dry) {
        this.dry = dry;
    }

    @Basic
    @Column(name = "Fiber", nullable = true, length = 24)
    public Float getFiber() {
        return fiber;
    }

    public void setFiber(Float fiber) {
        this.fiber = fiber;
    }

    @Basic
    @Column(name = "Fat", nullable = true, length = 24)
    public Float getFat() {
        return fat;
    }

    public void setFat(Float fat) {
        this.fat = fat;
    }

    @Basic
    @Column(name = "Monos", nullable = true, length = 24)
    public Float getMonos() {
        return monos;
    }

    public void setMonos(Float monos) {
        this.monos = monos;
    }

    @Basic
    @Column(name = "Starch", nullable = true, length = 24)
    public Float getStarch() {
        return starch;
    }

    public void setStarch(Float starch) {
        this.starch = starch;
    }

    @Basic
    @Column(name = "Kilocalories", nullable = true, length = 24)
    public Float getKilocalories() {
        return kilocalories;
    }

    public void setKilocalories(Float kilocalories) {
        this.kilocalories = kilocalories;
    }

    @Basic
    @Column(name = "Liquid", nullable = true, length = 1)
    public Boolean getLiquid() {
        return liquid;
    }

    public void setLiquid(Boolean liquid) {
        this.liquid = liquid;
    }

    @Basic
    @Column(name = "NormDoc", nullable = true, length = 50)
    public String getNormdoc() {
        return normdoc;
    }

    public void setNormdoc(String normdoc) {
        this.normdoc = normdoc;
    }

    @Basic
    @Column(name = "Price", nullable = true, length = 24)
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    /**
     * Description and Preparation are mapped as character LOBs and exposed as java.sql.Clob, so
     * callers read the text through the Clob API, not as a String.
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
    @Column(name = "Preparation", nullable = true, length = 1073741823)
    public Clob getPreparation() {
        return preparation;
    }

    public void setPreparation(Clob preparation) {
        this.preparation = preparation;
    }

    /**
     * Compares all thirteen scalar columns, ID included, with null-safe checks in which two nulls
     * count as equal; the seven relationship fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawEntity rawEntity = (RawEntity) o;

        if (description != null ? !description.equals(rawEntity.description) : rawEntity.description != null)
            return false;
        // Float.equals compares bit patterns, so NaN equals NaN here while 0.0f and -0.0f are
        // treated as different values.
        if (dry != null ? !dry.equals(rawEntity.dry) : rawEntity.dry != null) return false;
        if (fat != null ? !fat.equals(rawEntity.fat) : rawEntity.fat != null) return false;
        if (fiber != null ? !fiber.equals(rawEntity.fiber) : rawEntity.fiber != null) return false;
        if (id != null ? !id.equals(rawEntity.id) : rawEntity.id != null) return false;
        if (kilocalories != null ? !kilocalories.equals(rawEntity.kilocalories) : rawEntity.kilocalories != null)
            return false;
        if (liquid != null ? !liquid.equals(rawEntity.liquid) : rawEntity.liquid != null) return false;
        if (monos != null ? !monos.equals(rawEntity.monos) : rawEntity.monos != null) return false;
        if (name != null ? !name.equals(rawEntity.name) : rawEntity.name != null) return false;
        if (normdoc != null ? !normdoc.equals(rawEntity.normdoc) : rawEntity.normdoc != null) return false;
        if (preparation != null ? !preparation.equals(rawEntity.preparation) : rawEntity.preparation != null)
            return false;
        if (price != null ? !price.equals(rawEntity.price) : rawEntity.price != null) return false;
        if (starch != null ? !starch.equals(rawEntity.starch) : rawEntity.starch != null) return false;

        return true;
    }

    /**
     * Mixes the same thirteen columns as equals, in a different order, so instances that are equal
     * get equal hashes. Each step is result = 31 * result + h, with null counting as 0: for id = 2
     * and name = null the value after the name step is 62, and later steps keep multiplying,
     * wrapping on int overflow. The hash depends on mutable columns, so changing any of them while
     * the instance sits in a hash-based collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dry != null ? dry.hashCode() : 0);
        result = 31 * result + (fiber != null ? fiber.hashCode() : 0);
        result = 31 * result + (fat != null ? fat.hashCode() : 0);
        result = 31 * result + (monos != null ? monos.hashCode() : 0);
        result = 31 * result + (starch != null ? starch.hashCode() : 0);
        result = 31 * result + (kilocalories != null ? kilocalories.hashCode() : 0);
        result = 31 * result + (liquid != null ? liquid.hashCode() : 0);
        result = 31 * result + (normdoc != null ? normdoc.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (preparation != null ? preparation.hashCode() : 0);
        return result;
    }

    /**
     * Owning side of the link: the account's ID is written to ID_Account. By JPA default this
     * many-to-one is fetched eagerly, and the join column accepts null.
     */
    @ManyToOne
    @JoinColumn(name = "ID_Account", referencedColumnName = "ID")
    public AccountEntity getAccountByIdAccount() {
        return accountByIdAccount;
    }

    public void setAccountByIdAccount(AccountEntity accountByIdAccount) {
        this.accountByIdAccount = accountByIdAccount;
    }

    /**
     * Writes the subgroup's ID to ID_RawSubgroup, with the same defaults as the account link.
     */
    @ManyToOne
    @JoinColumn(name = "ID_RawSubgroup", referencedColumnName = "ID")
    public RawsubgroupEntity getRawsubgroupByIdRawsubgroup() {
        return rawsubgroupByIdRawsubgroup;
    }

    public void setRawsubgroupByIdRawsubgroup(RawsubgroupEntity rawsubgroupByIdRawsubgroup) {
        this.rawsubgroupByIdRawsubgroup = rawsubgroupByIdRawsubgroup;
    }

    /**
     * Writes the project's ID to ID_ProjectTTK, with the same defaults as the other two links.
     */
    @ManyToOne
    @JoinColumn(name = "ID_ProjectTTK", referencedColumnName = "ID")
    public ProjectttkEntity getProjectttkByIdProjectttk() {
        return projectttkByIdProjectttk;
    }

    public void setProjectttkByIdProjectttk(ProjectttkEntity projectttkByIdProjectttk) {
        this.projectttkByIdProjectttk = projectttkByIdProjectttk;
    }

    /**
     * Inverse side mapped by rawByIdRaw on RawexceptionEntity. The foreign key is written from
     * that field, so adding to this collection alone does not change the database. One-to-many
     * links default to lazy loading.
     */
    @OneToMany(mappedBy = "rawByIdRaw")
    public Collection<RawexceptionEntity> getRawexceptionsById() {
        return rawexceptionsById;
    }

    public void setRawexceptionsById(Collection<RawexceptionEntity> rawexceptionsById) {
        this.rawexceptionsById = rawexceptionsById;
    }

    /**
     * Inverse side as well, filled from the rawByIdRaw field of RawlossEntity.
     */
    @OneToMany(mappedBy = "rawByIdRaw")
    public Collection<RawlossEntity> getRawlossesById() {
        return rawlossesById;
    }

    public void setRawlossesById(Collection<RawlossEntity> rawlossesById) {
        this.rawlossesById = rawlossesById;
    }

    /**
     * Inverse side filled from the rawByIdRaw field of RawnestedEntity.
     */
    @OneToMany(mappedBy = "rawByIdRaw")
    public Collection<RawnestedEntity> getRawnestedsById() {
        return rawnestedsById;
    }

    public void setRawnestedsById(Collection<RawnestedEntity> rawnestedsById) {
        this.rawnestedsById = rawnestedsById;
    }

    /**
     * Mapped by rawByIdNewraw, not rawByIdRaw, so it lists TmpnestedEntity rows that point at this
     * raw through that other link.
     */
    @OneToMany(mappedBy = "rawByIdNewraw")
    public Collection<TmpnestedEntity> getTmpnestedsById() {
        return tmpnestedsById;
    }

    public void setTmpnestedsById(Collection<TmpnestedEntity> tmpnestedsById) {
        this.tmpnestedsById = tmpnestedsById;
    }
}
